/*
 * Checks the product admin screen after logging in as the stock user. The tests cover a name
 * search, editing a product in a dialog with fragility and package spinners, a barcode search,
 * paging followed by a reload after an edit, and saving when there are no packages or no ERP code.
 * Dialogs are reached through ShadowDialog.getLatestDialog(), and saved values are read back from
 * the stub's product records.
 */
package br.com.galtedor.ui.stockAdm

import android.Manifest
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.models.Package
import br.com.galtedor.ui.stockAdm.stockAdmProducts.StockAdmProductsActivity
import br.com.galtedor.ui.stockAdm.stockAdmProducts.StockAdmProductsPresenter
import com.google.gson.JsonArray
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_stock_adm_products.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StockAdmProductsActivityTest : AppTest() {

    private fun open(): StockAdmProductsActivity {
        val home = next(typeLogin("estoque", "estoque123"))
        home.findViewById<View>(R.id.products).performClick()
        val screen = next(home) as StockAdmProductsActivity
        // A full page holds 15 products here, and the tests wait for it before typing a search or
        // scrolling.
        waitFor("the first page") { screen.view_products.adapter?.itemCount == 15 }
        return screen
    }

    @Test
    fun searchesByNameAndEditsTheProductInTheDialog() {
        val screen = open()
        screen.edt_search_products.setText("guarana")
        waitFor("the search") { screen.view_products.adapter!!.itemCount == 1 }
        val item = rows(screen.view_products)[0]
        assertEquals("REFRIGERANTE GUARANA 2L", item.findViewById<TextView>(R.id.product_name).text.toString())
        // Each row shows the name of the product's package next to the product name.
        assertEquals("CAIXA PADRAO", item.findViewById<TextView>(R.id.txt_package_product).text.toString())

        item.findViewById<Button>(R.id.btn_edit_product).performClick()
        // The dialog appears after the click is handled, so the test waits for it to be showing
        // before reading its views.
        waitFor("the edit dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The fragility spinner opens already set to the product's stored value, BAIXA.
        assertEquals("BAIXA", (dialog.findViewById<Spinner>(R.id.spnProductFragility).selectedItem).toString())
        dialog.findViewById<EditText>(R.id.edt_address).setText("Z-09-09")
        val packages = dialog.findViewById<Spinner>(R.id.spnPackageProducts)
        // The package is picked by its id, 6002, not by its position, because the spinner's order
        // follows the package list; first() throws if no item has that id.
        packages.setSelection((0 until packages.count).first { (packages.getItemAtPosition(it) as Package).id == 6002L })
        dialog.findViewById<Button>(R.id.btnConfirmEditProducts).performClick()

        waitFor("the saved toast") { lastToast() == "Embalagem do produto atualizada" }
        // The saved record has the new address and package, while its name is unchanged from
        // before the edit.
        val saved = stub.find("products", 6010)!!
        assertEquals("Z-09-09", saved.get("address").asString)
        assertEquals(6002, saved.get("package_id").asInt)
        assertEquals("REFRIGERANTE GUARANA 2L", saved.get("name").asString)
    }

    @Test
    fun aScannedBarcodeSearchesTheProductByItsEan() {
        val screen = open()
        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA)
        screen.btn_bar_code_products.performClick()
        // While scanning, view_products is no longer in the activity's view hierarchy, so
        // findViewById returns null.
        assertEquals(null, screen.findViewById<View>(R.id.view_products))

        (screen.presenter as StockAdmProductsPresenter).handleResult(Result("7890000006003", null, null, BarcodeFormat.EAN_13))
        waitFor("the search by barcode") { screen.view_products.adapter!!.itemCount == 1 }
        // The scanned EAN is written into the search field and used as the search text, leaving
        // one row, SUCO UVA 1L.
        assertEquals("7890000006003", screen.edt_search_products.text.toString())
        assertEquals("SUCO UVA 1L", rows(screen.view_products)[0].findViewById<TextView>(R.id.product_name).text.toString())
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.product_name).text.toString()

    /**
     * Opens a row's edit dialog and returns it only once it is showing.
     */
    private fun edit(row: View): Dialog {
        row.findViewById<Button>(R.id.btn_edit_product).performClick()
        waitFor("the edit dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun anEmptyPageAfterFullOnesKeepsTheListAndAnEditStartsItAgainFromItsFirstPage() {
        // 30 products: two full pages, then an empty one
        val products = stub.list("products")
        // Adds copies of the first nine products with ids 6100 to 6108, bringing the total to 30.
        // deepCopy is needed because addProperty on the shared JsonObject would otherwise change
        // the original product's id as well.
        repeat(9) { products.add(products[it].asJsonObject.deepCopy().apply { addProperty("id", 6100 + it) }) }
        val screen = open()
        val list = screen.view_products
        // Keeps the first row's name to compare with after the reload.
        val first = name(rows(list)[0])
        list.scrollBy(0, 100000)
        // 15 + 15 = 30: the second page is full, so a third page is asked for and comes back
        // empty.
        waitFor("the second page") { list.adapter!!.itemCount == 30 }
        rows(list)
        list.scrollBy(0, 100000)
        settle()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(30, list.adapter!!.itemCount)

        // Confirms the last row's dialog without changing anything, which still counts as a save.
        edit(rows(list).last()).findViewById<Button>(R.id.btnConfirmEditProducts).performClick()
        waitFor("the saved toast") { lastToast() == "Embalagem do produto atualizada" }
        // Waits for the count to move away from 30, the sign that the list was reloaded.
        waitFor("the list reloaded") { list.adapter!!.itemCount != 30 }
        // After the reload the list holds one page of 15 again, starting with the same first
        // product as before the paging.
        assertEquals(listOf(15, first), listOf(list.adapter!!.itemCount, name(rows(list)[0])))
    }

    @Test
    fun withNoPackagesTheProductsListAndAProductWithoutErpCodeIsSavedWithNone() {
        // Replaces the stored packages with an empty array and removes product 6010's
        // integration_id, so the dialog opens with no packages and no ERP code.
        stub.data.add("packages", JsonArray())
        stub.find("products", 6010)!!.remove("integration_id")
        val screen = open()
        screen.edt_search_products.setText("guarana")
        waitFor("the search") { screen.view_products.adapter!!.itemCount == 1 }

        val dialog = edit(rows(screen.view_products)[0])
        assertEquals("", dialog.findViewById<EditText>(R.id.edt_id_erp).text.toString())
        dialog.findViewById<Button>(R.id.btnConfirmEditProducts).performClick()

        waitFor("the saved toast") { lastToast() == "Embalagem do produto atualizada" }
        // A missing ERP code is saved as "", and package_id is 6000 after the save even though the
        // spinner offered no package.
        assertEquals("", stub.find("products", 6010)!!.get("integration_id").asString)
        assertEquals(6000, stub.find("products", 6010)!!.get("package_id").asInt)
    }
}
