/*
 * Tests the blind count of order LT3121 of load 3021, opened by checkera3, where each product is
 * counted by its code as boxes or units. add() searches the code, waits until the single row shows
 * the expected name, sets box or unit and the quantity, and adds the product. finish() submits the
 * count through its confirm dialog. Right counts mark the order checked in the stub. Wrong counts
 * report the attempts left and, once none remain, block the order for a supervisor.
 */
package br.com.galtedor.ui.checker.checkerProductQuantity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.base.checkOrder
import br.com.galtedor.ui.checker.base.dialogView
import br.com.galtedor.ui.checker.base.idleMain
import br.com.galtedor.ui.checker.base.latestDialog
import br.com.galtedor.ui.checker.base.rowAt
import br.com.galtedor.ui.checker.base.tapView
import kotlinx.android.synthetic.main.activity_abstract_checker_search_product.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckerByProductQuantityActivityTest : AppTest() {

    private fun count(): CheckerByProductQuantityActivity {
        val screen = checkOrder("checkera3", "checkera323", 3021, "LT3121") as CheckerByProductQuantityActivity
        // The token shown on opening confirms that the right order's screen came up.
        assertEquals("TK3121", screen.stall_token_blind.text)
        return screen
    }

    /** Searches the product by its code and adds the quantity counted, as box or unit. */
    private fun add(screen: CheckerByProductQuantityActivity, ean: String, name: String, quantity: Int, box: Boolean) {
        screen.searchViewCheckerAbstractSearch.setQuery(ean, true)
        val list = screen.recyclerViewCheckerAbstractProducts
        waitFor("the products found") {
            // Checking the name as well keeps a row left over from the previous search from being
            // taken for the new result.
            list.adapter?.itemCount == 1 && screen.loading.visibility != View.VISIBLE &&
                rowAt(list, 0).findViewById<TextView>(R.id.textViewSelectProductNotFoundProductName).text == name
        }
        val row = rowAt(list, 0)
        row.findViewById<SwitchCompat>(R.id.switchCheckerSelectProductNotFound).isChecked = box
        row.findViewById<EditText>(R.id.editTextSelectProductNotFoundQtd).setText(quantity.toString())
        tapView(row.findViewById(R.id.buttonAddProductNotFound))
    }

    private fun finish(screen: CheckerByProductQuantityActivity) {
        screen.buttonCheckerAbstractFinalize.performClick()
        latestDialog().findViewById<Button>(R.id.buttonConfirm).performClick()
    }

    @Test
    fun theRightProductsAndQuantitiesApproveTheList() {
        val screen = count()

        // Six boxes of cola and ten units of grape juice are counts the stub accepts for order
        // 3121.
        add(screen, "7890000035010", "REFRIGERANTE COLA 2L", 6, true)
        add(screen, "7890000035034", "SUCO DE UVA 1L", 10, false)
        assertEquals(2, screen.selectedProducts.size)
        // Once products are selected, the finalize button is shown.
        assertEquals(View.VISIBLE, screen.buttonCheckerAbstractFinalize.visibility)
        finish(screen)

        waitFor("the approval") { screen.isFinishing }
        assertTrue(stub.find("orders", 3121)!!.get("checked").asBoolean)
    }

    @Test
    fun wrongCountsShowWhatWasWrongUntilTheAttemptsRunOut() {
        val screen = count()

        // Five boxes instead of six make the first attempt wrong, leaving 1 attempt.
        add(screen, "7890000035010", "REFRIGERANTE COLA 2L", 5, true)
        add(screen, "7890000035034", "SUCO DE UVA 1L", 10, false)
        finish(screen)
        waitFor("the attempts left") { dialogView<TextView>(R.id.message)?.text == "Produtos incorretos. Tentativas restantes: 1" }
        // The review opened from that dialog marks row 0 as wrong and row 1 as correct.
        latestDialog().findViewById<Button>(R.id.liberate).performClick()

        // the review shows which counts were wrong
        val review = latestDialog().findViewById<RecyclerView>(R.id.recyclerViewProducts)
        assertEquals(View.VISIBLE, rowAt(review, 0).findViewById<View>(R.id.imageViewIsAWrongProduct).visibility)
        assertEquals(View.VISIBLE, rowAt(review, 1).findViewById<View>(R.id.imageViewIsACorrectProduct).visibility)
        latestDialog().findViewById<View>(R.id.textViewClose).performClick()

        // Submitting the same wrong count again uses the last attempt. The stub blocks order 3121
        // and leaves it unchecked, and the dialog asks for a supervisor.
        finish(screen)
        waitFor("the block") { dialogView<TextView>(R.id.message)?.text == screen.getString(R.string.search_supervisor_uppercase) }
        assertTrue(stub.find("orders", 3121)!!.get("blocked").asBoolean)
        assertFalse(stub.find("orders", 3121)!!.get("checked").asBoolean)
        latestDialog().findViewById<Button>(R.id.liberate).performClick()
        // After confirming, a short idle lets the screen toast order_block and close.
        idleMain(600)
        assertEquals(screen.getString(R.string.order_block), lastToast())
        assertTrue(screen.isFinishing)
    }
}
