/*
 * Tests the complete-pallets screen reached from the 100.0% card of load 3001. The screen lists
 * pallets by product name, and each row can be approved or refused. pallets() opens the load, taps
 * that card and waits for the list. Each test then acts on one row and checks that the list
 * reloads without that row and that the stub's order record changed.
 */
package br.com.galtedor.ui.checker.checkerOrderComplete

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.base.checkerLoad
import br.com.galtedor.ui.checker.base.dialogView
import br.com.galtedor.ui.checker.base.idleMain
import br.com.galtedor.ui.checker.base.latestDialog
import br.com.galtedor.ui.checker.base.orderCard
import br.com.galtedor.ui.checker.base.rowAt
import br.com.galtedor.ui.checker.base.tapView
import kotlinx.android.synthetic.main.activity_checker_order_complete.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CheckerOrderCompleteActivityTest : AppTest() {

    private fun pallets(): CheckerOrderCompleteActivity {
        val load = checkerLoad("checkera1", "checkera123", 3001)
        tapView(orderCard(load, "100.0%"))
        val screen = next(load) as CheckerOrderCompleteActivity
        // The adapter must be set before returning, because names() reads it with !! and would
        // throw on null.
        waitFor("the complete pallets") { screen.loading.visibility != View.VISIBLE && screen.recycler_view_complete_orders.adapter != null }
        return screen
    }

    private fun names(screen: CheckerOrderCompleteActivity): List<String> {
        val list = screen.recycler_view_complete_orders
        return (0 until list.adapter!!.itemCount).map { rowAt(list, it).findViewById<TextView>(R.id.list_products_check_name).text.toString() }
    }

    @Test
    fun approvesACompletePallet() {
        val screen = pallets()
        // The header shows the code of the load the pallets belong to.
        assertEquals("CG3001", screen.header.findViewById<TextView>(R.id.tv_stock_detail_load).text)
        assertEquals(listOf("REFRIGERANTE COLA 2L", "AGUA MINERAL 500ML"), names(screen))

        // Approving row 0, order 3104, asks for confirmation through the dialog's positive button.
        rowAt(screen.recycler_view_complete_orders, 0).findViewById<View>(R.id.img_approve).performClick()
        dialogView<Button>(R.id.positive)!!.performClick()
        idleMain(1000)

        // The reload drops the approved pallet, taking the list from two rows to one.
        waitFor("the reloaded list") { lastToast() == "A lista foi aprovada." && screen.recycler_view_complete_orders.adapter!!.itemCount == 1 }
        assertEquals(listOf("AGUA MINERAL 500ML"), names(screen))
        assertTrue(stub.find("orders", 3104)!!.get("checked").asBoolean)
    }

    @Test
    fun refusesACompletePalletWithTheReasonsGiven() {
        val screen = pallets()

        // Refusing row 1, order 3105, opens a reason dialog; the lack option with a quantity of 5
        // is chosen.
        rowAt(screen.recycler_view_complete_orders, 1).findViewById<View>(R.id.img_refuse).performClick()
        idleMain(100)
        ShadowDialog.getLatestDialog().apply {
            findViewById<RadioButton>(R.id.rb_lack).isChecked = true
            findViewById<EditText>(R.id.edt_quantity).setText("5")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }
        // A second dialog must be confirmed before the refusal is sent.
        waitFor("the confirmation") { dialogView<Button>(R.id.btn_confirme) != null }
        dialogView<Button>(R.id.btn_confirme)!!.performClick()

        waitFor("the reloaded list") { lastToast() == "A lista foi recusada." && screen.recycler_view_complete_orders.adapter!!.itemCount == 1 }
        val refused = stub.find("orders", 3105)!!
        assertTrue(refused.get("refused").asBoolean)
        // The checked lack option is stored as error_type_id 2 on sorted-order product 3605 of the
        // refused order.
        assertEquals(2, refused.getAsJsonArray("order_errors")[0].asJsonObject.get("error_type_id").asInt)
        assertEquals(3605, refused.getAsJsonArray("order_errors")[0].asJsonObject.get("sorted_order_product_id").asInt)
    }
}
