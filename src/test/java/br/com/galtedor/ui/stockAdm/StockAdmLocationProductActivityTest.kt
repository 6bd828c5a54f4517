/*
 * Checks the stock location screen for products end to end: each test logs in as the stock user,
 * opens the screen from the home menu and waits for a full first page. From there it drives a name
 * search, inline editing of one row, a barcode result fed to the presenter, or paging. Results are
 * checked either on the list itself or on the JSON records kept by the stub backend. Because every
 * test goes through open(), the wait for 15 rows comes before any typing or scrolling.
 */
package br.com.galtedor.ui.stockAdm

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.StockAdmLocationProductActivity
import br.com.galtedor.ui.stockAdm.stockAdmLocationProduct.StockAdmLocationProductPresenter
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_stock_adm_location_product.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StockAdmLocationProductActivityTest : AppTest() {

    private fun open(): StockAdmLocationProductActivity {
        val home = next(typeLogin("estoque", "estoque123"))
        home.findViewById<View>(R.id.location_products).performClick()
        val screen = next(home) as StockAdmLocationProductActivity
        // Fifteen is the size of a full page in these tests; waiting for it keeps a search or
        // scroll from running against an adapter that has not been filled yet.
        waitFor("the first page") { screen.recycler_view_location_products.adapter?.itemCount == 15 }
        return screen
    }

    @Test
    fun searchesByNameAndSavesTheSequenceAndAddressOfAProduct() {
        val screen = open()
        screen.edt_search_products.setText("coco")
        // "coco" narrows the list to a single row, the product stored under id 6016, as the
        // asserts on the stub below show.
        waitFor("the search") { screen.recycler_view_location_products.adapter!!.itemCount == 1 }
        val item = rows(screen.recycler_view_location_products)[0]
        val sequence = item.findViewById<EditText>(R.id.location_product)
        val address = item.findViewById<EditText>(R.id.address_product)
        // Both fields start with the placeholder texts, so the product has neither a sequence nor
        // an address before the edit.
        assertEquals(screen.getString(R.string.no_sequence_prefix), sequence.text.toString())
        assertEquals(screen.getString(R.string.no_address_prefix), address.text.toString())

        // The edit button is pressed before typing and save after it; the fields are typed into
        // only between those two clicks.
        item.findViewById<Button>(R.id.btn_edit_product).performClick()
        sequence.setText("18")
        address.setText("B-05-01")
        item.findViewById<Button>(R.id.btn_save_product).performClick()

        waitFor("the saved toast") { lastToast() == "Produto atualizado" }
        // The save is checked in the stub's stored JSON rather than on screen: the text "18" ends
        // up as the number 18 under assembly_sequence.
        assertEquals(18, stub.find("products", 6016)!!.get("assembly_sequence").asInt)
        assertEquals("B-05-01", stub.find("products", 6016)!!.get("address").asString)
    }

    @Test
    fun savingOnlyTheSequenceKeepsAProductWithoutAddress() {
        val screen = open()
        screen.edt_search_products.setText("coco")
        waitFor("the search") { screen.recycler_view_location_products.adapter!!.itemCount == 1 }
        val item = rows(screen.recycler_view_location_products)[0]

        item.findViewById<Button>(R.id.btn_edit_product).performClick()
        item.findViewById<EditText>(R.id.location_product).setText("19")
        item.findViewById<Button>(R.id.btn_save_product).performClick()

        waitFor("the saved toast") { lastToast() == "Produto atualizado" }
        assertEquals(19, stub.find("products", 6016)!!.get("assembly_sequence").asInt)
        // The address field was left showing its placeholder, yet the stored address is "", so the
        // placeholder text is not saved as an address.
        assertEquals("", stub.find("products", 6016)!!.get("address").asString)
    }

    @Test
    fun aScannedBarcodeSearchesTheProductByItsEan() {
        val screen = open()
        // The camera permission is granted so the barcode button can go ahead; the decoded result
        // is then handed straight to the presenter instead of coming from a camera frame.
        shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA)
        screen.btn_bar_code_location_product.performClick()

        (screen.presenter as StockAdmLocationProductPresenter).handleResult(Result("7890000006005", null, null, BarcodeFormat.EAN_13))
        waitFor("the search by barcode") { screen.recycler_view_location_products.adapter!!.itemCount == 1 }
        // The EAN "7890000006005" leaves one row, and that row is the product named CERVEJA MALTE
        // 600ML.
        assertEquals("CERVEJA MALTE 600ML", rows(screen.recycler_view_location_products)[0].findViewById<TextView>(R.id.product_name).text.toString())
    }

    @Test
    fun anEmptyPageAfterAFullOneKeepsTheList() {
        // Trims the stub's product list to exactly 15, so the first page is full and the page
        // asked for after scrolling comes back empty.
        stub.list("products").apply { while (size() > 15) remove(15) }
        val screen = open()
        val list = screen.recycler_view_location_products
        rows(list)
        // Scrolling far past the end is what asks for the next page.
        list.scrollBy(0, 100000)
        settle()
        // After the empty page the list is still shown and still holds the 15 rows it had, rather
        // than being hidden or cleared.
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(15, list.adapter!!.itemCount)
    }
}
