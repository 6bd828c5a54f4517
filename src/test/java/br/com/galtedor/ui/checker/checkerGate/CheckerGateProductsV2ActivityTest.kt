/*
 * Tests the newer count screen at the gate. A gate user opens a load from the list, types a
 * quantity per row and finalizes, and the stub's load shows what was sent and its new status.
 * count builds the screen from the intent the gate list started, under an ActivityController, so
 * tests can pause and resume it or drive its menu. type ends each entry with the keyboard's next
 * action, and finalize taps the finalize button and then the dialog's acknowledgement. counted
 * turns a stored array into pairs of product id and quantity.
 */
package br.com.galtedor.ui.checker.checkerGate

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.models.ProductNotFound
import br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.CheckerGateProductsV2Activity
import br.com.galtedor.ui.checker.checkerProductNotFound.SelectProductNotFoundActivity
import br.com.galtedor.utils.ApplicationSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class CheckerGateProductsV2ActivityTest : AppTest() {

    /** Logs in at the gate and taps the load in row position; the count screen stays under our control. */
    private fun count(login: String, position: Int): ActivityController<CheckerGateProductsV2Activity> {
        // Passwords are the login followed by 123, so portaria gives portaria123 and porteiro
        // gives porteiro123.
        val gate = home(login, "${login}123")
        val loads = gate.findViewById<RecyclerView>(R.id.recycler_view_loads_checker_gate)
        waitFor("the loads") { (loads.adapter?.itemCount ?: 0) > 0 }
        tap(row(loads, position))
        // Only the intent of the gate list's start is used; the screen is built below so the test
        // owns its lifecycle.
        val intent = shadowOf(gate).nextStartedActivity
        val screen = Robolectric.buildActivity(CheckerGateProductsV2Activity::class.java, intent).setup()
        // The screen counts as ready once its loading indicator is no longer visible.
        waitFor("the products") { screen.get().findViewById<View>(R.id.loading).visibility != View.VISIBLE }
        return screen
    }

    private fun products(screen: CheckerGateProductsV2Activity) = screen.findViewById<RecyclerView>(R.id.recyclerViewCheckerGateProductsV2)

    private fun names(screen: CheckerGateProductsV2Activity): List<String> {
        val list = products(screen)
        return (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.textViewCheckerGateV2ProductName).text.toString() }
    }

    /** Types a quantity in a row and moves on with the keyboard's next key. */
    private fun type(screen: CheckerGateProductsV2Activity, position: Int, quantity: String) {
        val field = row(products(screen), position).findViewById<EditText>(R.id.editTextCheckerGateV2QtdProducts)
        field.setText(quantity)
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT)
    }

    private fun finalize(screen: CheckerGateProductsV2Activity) {
        tap(screen.findViewById(R.id.buttonCheckerGateProductsV2Finalize))
        tap(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buttonIGotIt))
    }

    private fun counted(load: Int, key: String) = stub.find("loads", load)!!.getAsJsonArray(key)
        .map { it.asJsonObject.let { c -> c.get("product_id").asInt to c.get("quantity").asInt } }

    @Test
    fun checksOutTheFixedProductsOfTheLoad() {
        // Row 3 is load 4004, whose only product is PALETE PBR.
        val screen = count("portaria", 3).get()
        assertTrue(texts(screen).containsAll(listOf("T4004", "D4", "CG4004", "VAN 04")))
        assertEquals(listOf("PALETE PBR"), names(screen))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.buttonCheckerGateProductsV2Finalize).visibility)

        type(screen, 0, "2")
        // Typing a single quantity is enough to show finalize.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.buttonCheckerGateProductsV2Finalize).visibility)
        finalize(screen)

        waitFor("the check-out") { screen.isFinishing }
        assertEquals("Check-out realizado com sucesso", lastToast())
        assertEquals(listOf(4103 to 2), counted(4004, "blind_checkout_products"))
        // After the check-out, the load's status_id is 22.
        assertEquals(22, stub.find("loads", 4004)!!.get("status_id").asInt)
    }

    @Test
    fun aMismatchedCheckInWarnsOnceWithEachRowMarkedThenIsSent() {
        val screen = count("portaria", 2).get()
        // Row 2 is load 4003, with two products.
        assertEquals(listOf("REFRIGERANTE COLA 2L", "AGUA MINERAL 500ML"), names(screen))
        type(screen, 0, "5")
        type(screen, 1, "10")

        finalize(screen)
        idle(500)
        val warning = ShadowDialog.getLatestDialog()
        // The first mismatch warns with one attempt left. Row 0's count is marked right and row
        // 1's wrong, and nothing is stored yet.
        assertEquals("Produtos incorretos. Tentativas restantes: 1", warning.findViewById<TextView>(R.id.textIncorrectProducts).text.toString())
        assertEquals(View.VISIBLE, row(products(screen), 0).findViewById<View>(R.id.imageViewCheckerGateV2SuccessIcon).visibility)
        assertEquals(View.VISIBLE, row(products(screen), 1).findViewById<View>(R.id.imageViewCheckerGateV2ErrorIcon).visibility)
        assertFalse(stub.find("loads", 4003)!!.has("blind_checkin_products"))
        // Dismissing the warning lets the second finalize go through with the same counts.
        warning.findViewById<Button>(R.id.buttonLastDialogOk).performClick()

        finalize(screen)
        waitFor("the check-in") { screen.isFinishing }
        assertEquals("Check-in realizado com sucesso", lastToast())
        assertEquals(listOf(4101 to 5, 4102 to 10), counted(4003, "blind_checkin_products"))
        // The check-in stores both typed counts unchanged and sets status 26.
        assertEquals(26, stub.find("loads", 4003)!!.get("status_id").asInt)
    }

    @Test
    fun withSapTheMenuReloadsEveryItemOrTakesTheListAgainFromSap() {
        // porteiro sees the same two products on row 2, and the two menu items below change that
        // list.
        val screen = count("porteiro", 2)
        assertEquals(listOf("REFRIGERANTE COLA 2L", "AGUA MINERAL 500ML"), names(screen.get()))

        shadowOf(screen.get()).clickMenuItem(R.id.action_refresh_data_checkin)
        // The first refresh adds a third item, GELO 5KG.
        waitFor("every check-in item") { products(screen.get()).adapter!!.itemCount == 3 }
        assertEquals("GELO 5KG", names(screen.get())[2])

        shadowOf(screen.get()).clickMenuItem(R.id.action_refresh_checkin)
        // The second refresh replaces the list: GELO 5KG is gone and DETERGENTE 500ML is third.
        waitFor("the list from SAP") { names(screen.get()).contains("DETERGENTE 500ML") }
        assertEquals(listOf("REFRIGERANTE COLA 2L", "AGUA MINERAL 500ML", "DETERGENTE 500ML"), names(screen.get()))
    }

    @Test
    fun aProductNotFoundIsCountedAsPickedAndSentWithTheOthers() {
        val screen = count("portaria", 3)
        shadowOf(screen.get()).clickMenuItem(R.id.menu_gate_add_product_not_found)
        // The menu starts the not-found screen, and ApplicationSingleton.productsUnderConference
        // then holds one entry, matching the single row.
        assertEquals(SelectProductNotFoundActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        assertEquals(1, ApplicationSingleton.productsUnderConference!!.size)

        // what the not-found screen hands back when the user picks 3 boxes of a product
        ApplicationSingleton.checkerProductsNotFound = listOf(ProductNotFound(4105, "SUCO LARANJA 1L", null, null, null, null, null,
            null, null, null, null, null, null, null, null, quantity = 3, isBoxType = true))
        // Pause then resume makes the screen read the not-found products back. The new row shows
        // its quantity, 3, instead of a typed field.
        screen.pause().resume()

        assertEquals(listOf("PALETE PBR", "SUCO LARANJA 1L"), names(screen.get()))
        assertEquals("3", row(products(screen.get()), 1).findViewById<TextView>(R.id.textViewCheckerGateV2NotFountQtd).text.toString())
        type(screen.get(), 0, "2")
        finalize(screen.get())

        waitFor("the check-out") { screen.get().isFinishing }
        // The not-found product is sent after the counted one, with its quantity 3.
        assertEquals(listOf(4103 to 2, 4105 to 3), counted(4004, "blind_checkout_products"))
    }

    @Test
    fun aCountTheServerRefusesKeepsTheScreen() {
        val screen = count("portaria", 3).get()
        // another gate finished this check-out after the list was loaded
        stub.find("loads", 4004)!!.addProperty("status_id", 22)

        type(screen, 0, "2")
        finalize(screen)

        // Status 22 is what a finished check-out leaves, as in the first test, so this count is
        // refused and the screen shows this toast.
        waitFor("the answer") { lastToast() == "Ocorreu um erro. Tente novamente" }
        assertFalse(screen.isFinishing)
        // The screen stays open with its loading indicator hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loading).visibility)
    }
}
