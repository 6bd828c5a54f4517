/*
 * Tests the screen where a supervisor approves or refuses each product of a blocked order from the
 * blind conference. open logs in, waits for the two blocked orders and taps the card whose token
 * text matches. It then advances the main looper four seconds so the finish button takes taps.
 * list forces a measure and layout at 1080x1920 so RecyclerView binds holders that
 * findViewHolderForAdapterPosition can return. row and finish build on it. The tests check the
 * outcome on the stub's order: unblocked, checked, or refused with the recorded errors. Another
 * check covers an error when a second device released the order first.
 */
package br.com.galtedor.ui.supervisorBlindConference

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.SupervisorApproveOrRefuseActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import android.os.Looper
import org.robolectric.Shadows.shadowOf

class SupervisorApproveOrRefuseActivityTest : AppTest() {

    /** From the blocked orders, as the supervisor taps the order's card. */
    private fun open(token: String): SupervisorApproveOrRefuseActivity {
        val home = next(typeLogin("supcega", "supcega123"))
        val orders = list(home, R.id.rv_list_orders)
        waitFor("the blocked orders") { orders.adapter?.itemCount == 2 }
        (0 until 2).map { orders.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.token_item_blind_conference).text == token }
            .findViewById<View>(R.id.card_item_blind_conference).performClick()
        val screen = next(home) as SupervisorApproveOrRefuseActivity
        // the finish button drops a tap within 3 s of the screen's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        return screen
    }

    /**
     * Lays the list out on every call, so rows bound after an earlier layout also get holders.
     */
    private fun list(screen: android.app.Activity, id: Int): RecyclerView = screen.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * i is the adapter position; the !! fails when that position has no bound holder.
     */
    private fun row(screen: SupervisorApproveOrRefuseActivity, i: Int) =
        list(screen, R.id.recycler_view_supervisor_approve_or_refuse).findViewHolderForAdapterPosition(i)!!.itemView

    private fun finish(screen: SupervisorApproveOrRefuseActivity) {
        screen.findViewById<Button>(R.id.button_supervisor_approve_refuse_finish).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button_dialog_confirm).performClick()
    }

    @Test
    fun approvingEveryProductUnblocksTheOrder() {
        val screen = open("SEM REGISTRO")
        // This order has a single product.
        waitFor("the products") { list(screen, R.id.recycler_view_supervisor_approve_or_refuse).adapter?.itemCount == 1 }
        assertEquals("Celia Conferente", screen.findViewById<TextView>(R.id.header_supervisor_approve_refuse_checker).text.toString())
        // real and typed show different counts, 5 against 7, for the same product.
        assertEquals("5", row(screen, 0).findViewById<TextView>(R.id.item_supervisor_approve_refuse_real).text.toString())
        assertEquals("7", row(screen, 0).findViewById<TextView>(R.id.item_supervisor_approve_refuse_typed).text.toString())
        // The finish button is GONE before the product has a decision.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.button_supervisor_approve_refuse_finish).visibility)

        row(screen, 0).findViewById<Button>(R.id.item_supervisor_approve_refuse_button_approve).performClick()
        finish(screen)

        waitFor("the approved toast") { lastToast() == "Lista aprovada" }
        // Approving the whole list unblocks order 6201 in the stub.
        assertEquals(false, stub.find("orders", 6201)!!.get("blocked").asBoolean)
        waitFor("the screen to close") { screen.isFinishing }
    }

    @Test
    fun anOrderAnotherSupervisorReleasedMeanwhileIsNotApprovedAgain() {
        val screen = open("SEM REGISTRO")
        waitFor("the products") { list(screen, R.id.recycler_view_supervisor_approve_or_refuse).adapter?.itemCount == 1 }
        // The same login on another device unblocks the order first, so the approval below runs on
        // an order that is no longer blocked.
        assertEquals(200, otherDevice("supcega", "supcega123", "POST", "/api/v1/orders/6201/unblock"))

        row(screen, 0).findViewById<Button>(R.id.item_supervisor_approve_refuse_button_approve).performClick()
        finish(screen)

        waitFor("the error toast") { lastToast() == screen.getString(R.string.error_has_occurred) }
        // On the failure the loading view is hidden again and the screen stays open.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading).visibility)
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun refusingAProductInTheDialogAndANotListedOneRefusesTheOrder() {
        val screen = open("T6200")
        waitFor("the products") { list(screen, R.id.recycler_view_supervisor_approve_or_refuse).adapter?.itemCount == 2 }
        assertEquals("T6200", screen.findViewById<TextView>(R.id.header_supervisor_approve_refuse_token).text.toString())
        // Position 1 is the product found but not listed, flagged by the not-found title.
        val notListed = row(screen, 1)
        assertEquals(View.VISIBLE, notListed.findViewById<View>(R.id.textViewBlindConferenceNotFoundTitle).visibility)
        assertEquals("ENERGETICO 250ML", notListed.findViewById<TextView>(R.id.product_text).text.toString())

        row(screen, 0).findViewById<Button>(R.id.item_supervisor_approve_refuse_button_refuse).performClick()
        // The refusal dialog is a DialogFragment tagged dialog_refuse, shown asynchronously, so
        // the test waits for the tag.
        waitFor("the refuse dialog") { screen.supportFragmentManager.findFragmentByTag("dialog_refuse") != null }
        val dialog = (screen.supportFragmentManager.findFragmentByTag("dialog_refuse") as DialogFragment).dialog!!
        dialog.findViewById<RadioButton>(R.id.rb_lack).performClick()
        dialog.findViewById<EditText>(R.id.edt_quantity).setText("1")
        // Refuses one unit of the first product with the rb_lack reason.
        dialog.findViewById<Button>(R.id.btn_confirm).performClick()
        // The not-listed row is refused without a dialog being filled in.
        row(screen, 1).findViewById<Button>(R.id.item_supervisor_approve_refuse_button_refuse).performClick()
        finish(screen)

        waitFor("the refused toast") { lastToast() == "Lista recusada" }
        val order = stub.find("orders", 6200)!!
        assertEquals(true, order.get("refused").asBoolean)
        // Errors are read from the last history entry. They come in row order: the first
        // product's, then the not-listed product 6007's, one unit each.
        val errors = order.getAsJsonArray("histories").last().asJsonObject.getAsJsonArray("order_errors").map { it.asJsonObject }
        assertEquals(listOf(2, 5), errors.map { it.get("error_type_id").asInt })
        assertEquals(listOf(1, 1), errors.map { it.get("quantity").asInt })
        assertEquals(6007, errors[1].get("product_id").asInt)
    }

    @Test
    fun aRefusedNotListedProductCanStillBeApproved() {
        val screen = open("T6200")
        waitFor("the products") { list(screen, R.id.recycler_view_supervisor_approve_or_refuse).adapter?.itemCount == 2 }
        // Refusing and then approving the same not-listed row leaves it approved, so with row 0
        // approved the whole list is approved.
        row(screen, 1).findViewById<Button>(R.id.item_supervisor_approve_refuse_button_refuse).performClick()
        row(screen, 1).findViewById<Button>(R.id.item_supervisor_approve_refuse_button_approve).performClick()
        row(screen, 0).findViewById<Button>(R.id.item_supervisor_approve_refuse_button_approve).performClick()
        finish(screen)

        waitFor("the approved toast") { lastToast() == "Lista aprovada" }
        // Approval marks the stub order checked.
        assertTrue(stub.find("orders", 6200)!!.get("checked").asBoolean)
    }
}
