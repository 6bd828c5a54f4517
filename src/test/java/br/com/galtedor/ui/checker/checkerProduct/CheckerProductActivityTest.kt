/*
 * Exercises the checker's product screen. products() logs in, opens the load and order through
 * shared checker helpers and waits until loading is hidden. Each test then taps rows, dialogs and
 * buttons, and asserts both the screen and the order record the stub now holds. A list is approved
 * or refused product by product, while orders set up for blind counting hide the finish button
 * until quantities are typed and limit wrong counts. After each wait the stub's order is re-read
 * through order(), so the assertions see what the server stored.
 */
package br.com.galtedor.ui.checker.checkerProduct

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.ui.checker.base.dialogView
import br.com.galtedor.ui.checker.base.checkOrder
import br.com.galtedor.ui.checker.base.checkerLoad
import br.com.galtedor.ui.checker.base.orderCard
import br.com.galtedor.ui.checker.base.idleMain
import br.com.galtedor.ui.checker.base.latestDialog
import br.com.galtedor.ui.checker.base.rowAt
import br.com.galtedor.ui.checker.base.tapView
import br.com.galtedor.ui.checker.checkerProductNotFound.SelectProductNotFoundActivity
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_checker_product.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CheckerProductActivityTest : AppTest() {

    private fun products(login: String, password: String, loadId: Int, code: String): CheckerProductActivity {
        val screen = checkOrder(login, password, loadId, code) as CheckerProductActivity
        // The wait checks for loading not being VISIBLE rather than GONE, so either hidden state
        // counts as the products having arrived.
        waitFor("the products") { screen.loading.visibility != View.VISIBLE }
        return screen
    }

    /**
     * If the stub has no order with that id, the !! throws and the test fails at that point.
     */
    private fun order(id: Int) = stub.find("orders", id)!!

    @Test
    fun approvesAListWhoseProductsAreAllRight() {
        val screen = products("checkera1", "checkera123", 3001, "LT3101")
        assertEquals("TK3101", screen.stall_token.text)
        assertEquals(2, screen.rv_list_approve_bay.adapter!!.itemCount)
        assertEquals("REFRIGERANTE COLA 2L", rowAt(screen.rv_list_approve_bay, 0).findViewById<TextView>(R.id.product_name).text)

        // Approving the bay makes the product list visible and labels the accept button approve;
        // tapping accept then sends the approval.
        tapView(screen.approve_bay)
        assertEquals(View.VISIBLE, screen.view_recycler_view_product_list_checker.visibility)
        assertEquals(screen.getString(R.string.approve), screen.accept_list_button.text)
        tapView(screen.accept_list_button)

        waitFor("the approval") { lastToast() == screen.getString(R.string.finished_checker) }
        assertTrue(order(3101).get("checked").asBoolean)
        assertEquals("FINALIZADO", order(3101).get("order_step").asString)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun refusesAListWithTheMissingQuantityOfAProduct() {
        val screen = products("checkera1", "checkera123", 3001, "LT3101")

        rowAt(screen.rv_list_approve_bay, 0).findViewById<Button>(R.id.refuse_checkbox).performClick()
        // Running the main looper lets the refusal dialog be shown before ShadowDialog fetches the
        // latest dialog.
        idleMain(100)
        val refusal = ShadowDialog.getLatestDialog()
        refusal.findViewById<RadioButton>(R.id.rb_lack).isChecked = true
        refusal.findViewById<EditText>(R.id.edt_quantity).setText("2")
        refusal.findViewById<Button>(R.id.btn_confirm).performClick()
        idleMain(100)
        assertEquals(View.VISIBLE, screen.refuse_bay.visibility)
        // After a confirmed refusal, the bay's refuse option and the row's approve checkbox are
        // both visible.
        assertEquals(View.VISIBLE, rowAt(screen.rv_list_approve_bay, 0).findViewById<View>(R.id.approve_checkbox).visibility)

        tapView(screen.refuse_bay)
        assertEquals(screen.getString(R.string.refuse), screen.accept_list_button.text)
        tapView(screen.accept_list_button)

        waitFor("the refusal") { lastToast() == screen.getString(R.string.list_refused) }
        assertTrue(order(3101).get("refused").asBoolean)
        // The refusal is stored on the first product's errors array, with type FALTA and the typed
        // quantity 2.
        val error = order(3101).getAsJsonArray("products")[0].asJsonObject.getAsJsonArray("errors")[0].asJsonObject
        assertEquals("FALTA", error.get("error").asString)
        assertEquals(2, error.get("quantity").asInt)
    }

    @Test
    fun aRefusalOpenWhenTheScreenTurnsIsShownAgain() {
        val screen = products("checkera1", "checkera123", 3001, "LT3101")
        rowAt(screen.rv_list_approve_bay, 0).findViewById<Button>(R.id.refuse_checkbox).performClick()
        idleMain(100)
        val before = ShadowDialog.getLatestDialog()

        // recreate() rebuilds the activity. The assertion needs a new dialog instance that is
        // showing and still has the rb_lack option, so reusing the old dialog or dropping it
        // fails.
        screen.recreate()
        idleMain(100)
        val after = ShadowDialog.getLatestDialog()
        assertTrue(after !== before && after.isShowing && after.findViewById<View>(R.id.rb_lack) != null)
    }

    @Test
    fun productsFoundOffTheListAreRefusedAsNotListed() {
        val load = checkerLoad("checkera1", "checkera123", 3001)
        tapView(orderCard(load, "LT3101"))
        var started: Intent? = null
        waitFor("the product screen") { started = shadowOf(load).nextStartedActivity; started != null }
        // This test builds the screen with its own controller, unlike products(), so that it can
        // pause and resume the same instance later.
        val controller = Robolectric.buildActivity(CheckerProductActivity::class.java, started).setup()
        val screen = controller.get()
        waitFor("the products") { screen.loading.visibility != View.VISIBLE }

        // The menu item must start SelectProductNotFoundActivity and leave the two listed products
        // in productsUnderConference.
        shadowOf(screen).clickMenuItem(R.id.menu_gate_add_product_not_found)
        assertEquals(SelectProductNotFoundActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(2, ApplicationSingleton.productsUnderConference!!.size)
        // what the not-found screen hands back when the checker picks 3 units of a product
        ApplicationSingleton.checkerProductsNotFound = listOf(ProductNotFound(3503, "SUCO DE UVA 1L", null, null, null, null, null, null,
            null, null, null, null, null, null, null, quantity = 3, isBoxType = false))
        // On resume the screen is expected to take in checkerProductsNotFound. The list grows from
        // 2 rows to 3, and the extra row shows its not-found title.
        controller.pause().resume()

        assertEquals(3, screen.rv_list_approve_bay.adapter!!.itemCount)
        assertEquals(View.VISIBLE, rowAt(screen.rv_list_approve_bay, 2)
            .findViewById<View>(R.id.linearLayoutListProductCheckerApproveContainerNotFoundTitle).visibility)
        tapView(screen.approve_bay)
        // With an unlisted product added, approving the bay still labels the button refuse, so the
        // list is sent as a refusal.
        assertEquals(screen.getString(R.string.refuse), screen.accept_list_button.text)
        tapView(screen.accept_list_button)

        waitFor("the refusal") { lastToast() == screen.getString(R.string.list_refused) }
        // The unlisted product goes to the order's order_errors with product 3503 and error type
        // 5, not into a product's errors.
        val error = order(3101).getAsJsonArray("order_errors")[0].asJsonObject
        assertEquals(5, error.get("error_type_id").asInt)
        assertEquals(3503, error.get("product_id").asInt)
    }

    @Test
    fun savesTheCheckedProductsWhenTheCheckerLeaves() {
        val screen = products("checkera1", "checkera123", 3001, "LT3101")
        rowAt(screen.rv_list_approve_bay, 1).findViewById<Button>(R.id.refuse_checkbox).performClick()
        idleMain(100)
        ShadowDialog.getLatestDialog().apply {
            findViewById<RadioButton>(R.id.rb_exceeding).isChecked = true
            findViewById<EditText>(R.id.edt_quantity).setText("1")
            findViewById<Button>(R.id.btn_confirm).performClick()
        }

        // the toolbar's back arrow
        (0 until screen.toolbar.childCount).map { screen.toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()

        // The wait ends once leaving through the back arrow has finished the screen, and only then
        // is the stub read.
        waitFor("the saved list") { screen.isFinishing }
        val products = order(3101).getAsJsonArray("products").map { it.asJsonObject }
        // The exceeding refusal on the second row is stored as SOBRA on products[1], even though
        // accept was never tapped.
        assertEquals("SOBRA", products[1].getAsJsonArray("errors")[0].asJsonObject.get("error").asString)
    }

    /**
     * Fills the quantity field of the first rows in order, focusing each field before setting its
     * text, then sends IME_ACTION_NEXT from the last field. With no quantities, the last index
     * would be -1.
     */
    private fun type(screen: CheckerProductActivity, vararg quantities: String) {
        val list = screen.rv_list_blind_conference
        quantities.forEachIndexed { i, quantity ->
            val field = rowAt(list, i).findViewById<EditText>(R.id.edt_qtd_products)
            field.requestFocus()
            field.setText(quantity)
        }
        rowAt(list, quantities.size - 1).findViewById<EditText>(R.id.edt_qtd_products).onEditorAction(EditorInfo.IME_ACTION_NEXT)
    }

    private fun finishBlind(screen: CheckerProductActivity) {
        tapView(screen.btn_finalize_blind_conference)
        latestDialog().findViewById<Button>(R.id.btn_ok).performClick()
    }

    @Test
    fun aBlindCountThatMatchesApprovesTheList() {
        val screen = products("checkera2", "checkera223", 3011, "LT3111")
        assertEquals(View.VISIBLE, screen.rv_list_blind_conference.visibility)
        assertEquals(View.GONE, screen.btn_finalize_blind_conference.visibility)

        // Typing the counts 4 and 2 makes the finish button visible, and this count leads to
        // approval.
        type(screen, "4", "2")
        assertEquals(View.VISIBLE, screen.btn_finalize_blind_conference.visibility)
        finishBlind(screen)

        waitFor("the approval") { lastToast() == screen.getString(R.string.finished_checker) }
        assertTrue(order(3111).get("checked").asBoolean)
    }

    @Test
    fun wrongBlindCountsSpendTheAttemptsAndThenBlockTheList() {
        val screen = products("checkera2", "checkera223", 3011, "LT3111")

        // A count of 1 for the second product is wrong. The first finish leaves one attempt, as
        // the message text shows.
        type(screen, "4", "1")
        finishBlind(screen)
        waitFor("the attempts left") { dialogView<TextView>(R.id.message)?.text == "Produtos incorretos. Tentativas restantes: 1" }
        latestDialog().findViewById<Button>(R.id.liberate).performClick()

        // A second finish with the same counts blocks the order. The stub then holds blocked true,
        // attempt 2 and an error for product 3502 with type 2.
        finishBlind(screen)
        waitFor("the block") { dialogView<TextView>(R.id.message)?.text == screen.getString(R.string.search_supervisor_uppercase) }
        val blocked = order(3111)
        assertTrue(blocked.get("blocked").asBoolean)
        assertEquals(2, blocked.get("attempt").asInt)
        val error = blocked.getAsJsonArray("blind_conference_errors")[0].asJsonObject
        assertEquals(3502, error.get("product_id").asInt)
        assertEquals(2, error.get("error_type_id").asInt)

        latestDialog().findViewById<Button>(R.id.liberate).performClick()
        // Gives the screen time after liberate to show the order_block toast and finish.
        idleMain(600)
        assertEquals(screen.getString(R.string.order_block), lastToast())
        assertTrue(screen.isFinishing)
    }
}
