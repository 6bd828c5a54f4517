/*
 * Drives the checker's quarantine screen through three outcomes: approving an order, refusing it
 * with an error per product, and re-validating a corrected order. quarantine() logs in as conf4003
 * and copies the stub's order record into ApplicationSingleton.order. It then opens the screen by
 * its key and waits until the product list holds two rows. The tests expect the finish button to
 * be hidden at first and, once products are decided, to be labelled with the outcome. Each result
 * is read back from the same stub order record after the screen starts finishing.
 */
package br.com.galtedor.ui.checker.checkerQuarantine

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.models.Order
import br.com.galtedor.ui.checker.checkerGate.home
import br.com.galtedor.ui.checker.checkerGate.idle
import br.com.galtedor.ui.checker.checkerGate.row
import br.com.galtedor.ui.checker.checkerGate.startByKey
import br.com.galtedor.ui.checker.checkerGate.tap
import br.com.galtedor.utils.ApplicationSingleton
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CheckerQuarantineActivityTest : AppTest() {

    /** The quarantine check of an order, opened as the checker's order screen (or the correction queue) opens it. */
    private fun quarantine(orderId: Int, correction: Boolean = false): CheckerQuarantineActivity {
        val home = home("conf4003", "conf4003")
        // The order is placed in the singleton after the login and before the screen starts. Its
        // id is the one the tests later look up in the stub to check the stored result.
        ApplicationSingleton.order = Gson().fromJson(stub.find("orders", orderId), Order::class.java)
        // Only the correction case builds an intent, and it carries is_validate_correction=true.
        // Otherwise null is passed to startByKey.
        val intent = if (correction) Intent(home, CheckerQuarantineActivity::class.java).putExtra("is_validate_correction", true) else null
        val screen = startByKey(home, "checker_quarantine", intent) as CheckerQuarantineActivity
        // The wait is for exactly two rows, so every order opened through this helper needs two
        // products in the stub; with any other count the condition is never met.
        waitFor("the products") { products(screen).adapter?.itemCount == 2 }
        return screen
    }

    private fun products(screen: CheckerQuarantineActivity) = screen.findViewById<RecyclerView>(R.id.rv_checker_quarantine)

    /**
     * Clicks the accept checkbox inside the row at the given adapter position.
     */
    private fun accept(screen: CheckerQuarantineActivity, position: Int) =
        row(products(screen), position).findViewById<View>(R.id.list_products_check_checkbox_accept).performClick()

    private fun finishButton(screen: CheckerQuarantineActivity) = screen.findViewById<Button>(R.id.btn_finish_checker_quarantine)

    /** Taps the finish button and answers yes when the screen asks. */
    private fun finish(screen: CheckerQuarantineActivity, asks: Boolean = true) {
        tap(finishButton(screen))
        // When asks is false the latest dialog is not touched. In the correction test that latest
        // dialog is the product approval one, already answered, so clicking its confirm button
        // again must be avoided.
        if (asks) ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm_btn).performClick()
    }

    /**
     * The !! makes a missing stub order fail the test at this point instead of later with a null.
     */
    private fun order(id: Int) = stub.find("orders", id)!!

    @Test
    fun approvesAnOrderWhoseProductsAreAllRight() {
        val screen = quarantine(4301)
        // The header must show order 4301's values as the stub holds them: its id, its code, its
        // vehicle and the value 8.
        assertTrue(texts(screen).containsAll(listOf("4301", "PD4301", "TRUCK 01", "8")))
        assertEquals(View.GONE, finishButton(screen).visibility)

        accept(screen, 0)
        accept(screen, 1)
        assertEquals(View.VISIBLE, finishButton(screen).visibility)
        assertEquals("APROVAR", finishButton(screen).text.toString())
        finish(screen)

        // isFinishing turning true is the point after which the toast and the stub's checked flag
        // are asserted.
        waitFor("the approval") { screen.isFinishing }
        assertEquals("Conferência finalizada", lastToast())
        assertEquals(true, order(4301).get("checked").asBoolean)
    }

    @Test
    fun refusesAnOrderWithTheErrorsOfEachProduct() {
        val screen = quarantine(4301)
        // Rejecting a product opens the refuse dialog as a fragment. idle(100) lets the fragment
        // transaction run so that the tag lookup below finds "dialog_refuse".
        row(products(screen), 0).findViewById<View>(R.id.list_products_check_checkbox_reject).performClick()
        idle(100)
        val refuse = (screen.supportFragmentManager.findFragmentByTag("dialog_refuse") as DialogFragment).dialog!!
        // A first confirm with no error type chosen must only produce a toast and keep the dialog
        // open, so the same dialog object is reused below.
        refuse.findViewById<Button>(R.id.btn_confirm).performClick()
        assertEquals("Selecione ao menos um tipo de erro", lastToast())
        refuse.findViewById<RadioButton>(R.id.rb_lack).performClick()
        refuse.findViewById<EditText>(R.id.edt_quantity).setText("2")
        refuse.findViewById<Button>(R.id.btn_confirm).performClick()

        // Only the digits of the leftover text are compared, so any words around the number are
        // ignored; the 2 is the quantity typed in the dialog.
        assertEquals("2", row(products(screen), 0).findViewById<TextView>(R.id.tv_leftover_quantity).text.toString().filter { it.isDigit() })
        accept(screen, 1)
        assertEquals("RECUSAR", finishButton(screen).text.toString())
        finish(screen)

        waitFor("the refusal") { screen.isFinishing }
        val errors = order(4301).getAsJsonArray("order_errors").map { it.asJsonObject }
        // Exactly one error record is expected, for the rejected product: order_product_id 4401,
        // error_type_id 2 (stored for rb_lack), quantity 2. The accepted product adds none.
        assertEquals(listOf(Triple(4401, 2, 2)), errors.map { Triple(it.get("order_product_id").asInt, it.get("error_type_id").asInt, it.get("quantity").asInt) })
        assertEquals(true, order(4301).get("refused").asBoolean)
    }

    @Test
    fun inCorrectionTheServersErrorsMustBeApprovedOneByOneThenTheOrderIsValidated() {
        val screen = quarantine(4302, correction = true)
        assertEquals(View.GONE, finishButton(screen).visibility)

        accept(screen, 0)
        // In correction mode, accepting a product first asks for confirmation. The button turns
        // visible with the validation label only after that dialog is confirmed.
        assertEquals("Deseja aprovar este produto?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text.toString())
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.confirm_btn).performClick()
        assertEquals("FINALIZAR VALIDAÇÃO", finishButton(screen).text.toString())
        assertEquals(View.VISIBLE, finishButton(screen).visibility)
        // This finish is expected to close the screen without another confirmation dialog.
        finish(screen, asks = false)

        waitFor("the validation") { screen.isFinishing }
        assertEquals("Pedido validado com sucesso", lastToast())
        assertEquals(true, order(4302).get("checked").asBoolean)
    }
}
