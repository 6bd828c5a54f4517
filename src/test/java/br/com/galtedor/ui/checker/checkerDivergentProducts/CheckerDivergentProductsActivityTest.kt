/*
 * Runs a checker through finishing load 3031, which has divergences, into the divergent products
 * screen, then accepts each row and confirms until the checker home opens. tapView idles 3.1 s
 * before each guarded tap. The result is checked on the stub's record for the load.
 */
package br.com.galtedor.ui.checker.checkerDivergentProducts

import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.base.dialogView
import br.com.galtedor.ui.checker.base.checkerLoad
import br.com.galtedor.ui.checker.base.latestDialog
import br.com.galtedor.ui.checker.base.rowAt
import br.com.galtedor.ui.checker.base.tapView
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import kotlinx.android.synthetic.main.activity_chacker_divergent.*
import kotlinx.android.synthetic.main.activity_checker_load.btn_finish_checker_order
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckerDivergentProductsActivityTest : AppTest() {

    @Test
    fun resolvesTheDivergentProductsAndReleasesTheTruck() {
        val load = checkerLoad("checkera4", "checkera423", 3031)
        tapView(load.btn_finish_checker_order)
        // Finishing opens a dialog, which is looked up among all shown dialogs because screens
        // left behind may show their own. Its continue button leads to the divergent products
        // screen.
        waitFor("the divergences") { dialogView<View>(R.id.btn_continue) != null }
        latestDialog().findViewById<Button>(R.id.btn_continue).performClick()
        val screen = next(load) as CheckerDivergentProductsActivity

        val list = screen.rv_divergent_products
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("SUCO DE UVA 1L", rowAt(list, 1).findViewById<TextView>(R.id.txt_product_name).text.toString())
        // Accepting one of the two rows leaves confirm hidden; it shows only once both rows are
        // accepted.
        rowAt(list, 0).findViewById<View>(R.id.list_products_check_checkbox_accept).performClick()
        assertEquals(View.GONE, screen.btn_confirm.visibility)
        rowAt(list, 1).findViewById<View>(R.id.list_products_check_checkbox_accept).performClick()
        assertEquals(View.VISIBLE, screen.btn_confirm.visibility)

        tapView(screen.btn_confirm)
        // Two dialogs in a row each carry a confirm button. Each click brings up what follows, and
        // after the second click the checker home opens.
        latestDialog().findViewById<Button>(R.id.confirm).performClick()
        latestDialog().findViewById<Button>(R.id.confirm).performClick()

        assertTrue(next(screen) is CheckerHomeActivity)
        val released = stub.find("loads", 3031)!!
        assertTrue(released.get("released").asBoolean)
        // The load must be released, and every one of its divergences marked solved.
        assertTrue(released.getAsJsonArray("divergences").all { it.asJsonObject.get("solved").asBoolean })
    }
}
