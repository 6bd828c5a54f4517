/*
 * Tests the screen for adding products that are missing from an order's list, opened from the menu
 * of the product check for order LT3101. search() submits a query and waits for the expected row
 * count with the spinner hidden. Finishing stores the picks in
 * ApplicationSingleton.checkerProductsNotFound and closes the screen. Results arrive in pages,
 * which the second test checks by reaching the last loaded row.
 */
package br.com.galtedor.ui.checker.checkerProductNotFound

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.base.checkOrder
import br.com.galtedor.ui.checker.base.latestDialog
import br.com.galtedor.ui.checker.base.rowAt
import br.com.galtedor.ui.checker.base.tapView
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductActivity
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_abstract_checker_search_product.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SelectProductNotFoundActivityTest : AppTest() {

    private fun search(screen: SelectProductNotFoundActivity, text: String, found: Int) {
        screen.searchViewCheckerAbstractSearch.setQuery(text, true)
        waitFor("the products found") { screen.recyclerViewCheckerAbstractProducts.adapter?.itemCount == found && screen.loading.visibility != View.VISIBLE }
    }

    @Test
    fun picksProductsFoundOffTheList() {
        val products = checkOrder("checkera1", "checkera123", 3001, "LT3101") as CheckerProductActivity
        // The two products of the check screen are loaded before its menu is used.
        waitFor("the products") { products.findViewById<RecyclerView>(R.id.rv_list_approve_bay).adapter?.itemCount == 2 }
        shadowOf(products).clickMenuItem(R.id.menu_gate_add_product_not_found)
        val screen = next(products) as SelectProductNotFoundActivity

        search(screen, "7890000035034", 1)
        val row = rowAt(screen.recyclerViewCheckerAbstractProducts, 0)
        assertEquals("SUCO DE UVA 1L", row.findViewById<TextView>(R.id.textViewSelectProductNotFoundProductName).text)
        // Switch off means the quantity counts units, not boxes, as the isBoxType assertion below
        // confirms.
        row.findViewById<SwitchCompat>(R.id.switchCheckerSelectProductNotFound).isChecked = false
        // a quantity past an Int's range is refused as missing
        row.findViewById<EditText>(R.id.editTextSelectProductNotFoundQtd).setText("99999999999")
        tapView(row.findViewById(R.id.buttonAddProductNotFound))
        // An out-of-range quantity gets the same toast as an empty field, and nothing is added.
        assertEquals("Insira a quantidade", lastToast())
        row.findViewById<EditText>(R.id.editTextSelectProductNotFoundQtd).setText("3")
        tapView(row.findViewById(R.id.buttonAddProductNotFound))
        // Finish and its confirm dialog store the single pick, 3 units of product 3503, and close
        // the screen.
        screen.buttonCheckerAbstractFinalize.performClick()
        latestDialog().findViewById<Button>(R.id.buttonConfirm).performClick()

        assertTrue(screen.isFinishing)
        val picked = ApplicationSingleton.checkerProductsNotFound!!.single()
        assertEquals(3503, picked.product_id)
        assertEquals(3, picked.quantity)
        assertEquals(false, picked.isBoxType)
    }

    @Test
    fun searchesPageByPage() {
        // Ten copies of product 3502 named AGUA SABOR 1 to 10 give the search more matches than
        // one page holds.
        for (n in 1..10) stub.list("products").add(stub.find("products", 3502)!!.deepCopy().apply {
            addProperty("id", 3510 + n); addProperty("name", "AGUA SABOR $n")
        })
        val products = checkOrder("checkera1", "checkera123", 3001, "LT3101") as CheckerProductActivity
        shadowOf(products).clickMenuItem(R.id.menu_gate_add_product_not_found)
        val screen = next(products) as SelectProductNotFoundActivity

        // The first page of the search brings 8 of the 10 matches.
        search(screen, "AGUA SABOR", 8)
        // Laying out row 7, the last one loaded, makes the screen fetch the next page, bringing
        // the count to 10.
        rowAt(screen.recyclerViewCheckerAbstractProducts, 7)
        waitFor("the next page") { screen.recyclerViewCheckerAbstractProducts.adapter!!.itemCount == 10 }
    }
}
