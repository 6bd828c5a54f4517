/*
 * Exercises the correction queue: listing the orders to validate, filtering them by token, and the
 * three results of tapping an order. A tap can take the order into quarantine, be refused because
 * another checker holds it, or go to the product check. queue() opens the screen by its key after
 * logging in as conf4003, and loaded() waits for at least one row. The stub's in_use_by field
 * shows who holds each order after a tap.
 */
package br.com.galtedor.ui.checker.checkerValidateCorrection

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.checkerGate.home
import br.com.galtedor.ui.checker.checkerGate.idle
import br.com.galtedor.ui.checker.checkerGate.row
import br.com.galtedor.ui.checker.checkerGate.startByKey
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductActivity
import br.com.galtedor.ui.checker.checkerQuarantine.CheckerQuarantineActivity
import br.com.galtedor.utils.ApplicationSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CheckerValidateCorrectionActivityTest : AppTest() {

    private fun queue(): CheckerValidateCorrectionActivity =
        startByKey(home("conf4003", "conf4003"), "checker_validate_correction") as CheckerValidateCorrectionActivity

    private fun orders(screen: CheckerValidateCorrectionActivity) = screen.findViewById<RecyclerView>(R.id.rv_checker_validate_correction)

    /**
     * Reads the token text of every adapter position in adapter order, so after filtering it lists
     * only the rows that are left.
     */
    private fun tokens(screen: CheckerValidateCorrectionActivity) = (0 until orders(screen).adapter!!.itemCount)
        .map { row(orders(screen), it).findViewById<TextView>(R.id.order_card_token_value).text.toString() }

    private fun loaded(screen: CheckerValidateCorrectionActivity) =
        waitFor("the orders") { (orders(screen).adapter?.itemCount ?: 0) > 0 }

    @Test
    fun findsACorrectedOrderByTokenTakesItAndRechecksItInQuarantine() {
        val screen = queue()
        loaded(screen)
        assertEquals(listOf("4302", "4303", "4304"), tokens(screen))

        // The filter is applied on typing with no search button, and the next line checks the
        // result without waiting.
        screen.findViewById<EditText>(R.id.search_field).setText("4302")
        assertEquals(listOf("4302"), tokens(screen))
        row(orders(screen), 0).performClick()

        val quarantine = next(screen)
        assertTrue(quarantine is CheckerQuarantineActivity)
        // The quarantine screen must be opened with the correction extra, the same extra
        // CheckerQuarantineActivityTest passes for its correction case.
        assertTrue(quarantine.intent.getBooleanExtra("is_validate_correction", false))
        assertEquals(4302, ApplicationSingleton.order!!.id)
        // Taking the order records user 4003 as its holder in the stub.
        assertEquals(4003, stub.find("orders", 4302)!!.get("in_use_by").asInt)
    }

    @Test
    fun anOrderAnotherCheckerHoldsIsRefusedAndOneOutOfQuarantineGoesToTheProductCheck() {
        val screen = queue()
        loaded(screen)

        // Row 1 is order 4303, held in the stub by user 4005. The tap must show "CARGA EM USO" and
        // leave that holder unchanged.
        row(orders(screen), 1).performClick()
        waitFor("the refusal") { texts(screen).contains("CARGA EM USO") }
        assertEquals(4005, stub.find("orders", 4303)!!.get("in_use_by").asInt)

        // Row 2 is order 4304, which opens CheckerProductActivity instead of the quarantine
        // screen.
        row(orders(screen), 2).performClick()
        waitFor("the next screen") { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(CheckerProductActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmptyQueueSaysSoAndOffersToUpdate() {
        // Clearing to_validate on every stub order before the screen starts leaves the queue with
        // nothing to list.
        stub.list("orders").forEach { it.asJsonObject.addProperty("to_validate", false) }
        val screen = queue()

        waitFor("the empty state") { screen.findViewById<View>(R.id.empty_container).visibility == View.VISIBLE }
        assertEquals("Nenhum pedido para validar", screen.findViewById<TextView>(R.id.text_empty).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_update).visibility)
        idle(100)
    }
}
