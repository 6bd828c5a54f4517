/*
 * Exercises the checker's load screen for stub loads 3001 to 3003. It covers the header and order
 * cards, pushed reloads, the detail and history dialogs, starting a check, the complete-pallets
 * card, taking responsibility, and releasing a truck. Each test opens a load with checkerLoad,
 * finds cards by their text with orderCard, and checks both the UI and the stub records the app
 * wrote. Load 3001 holds orders in several states, 3002 is a finished truck, and 3003 is finished
 * but has no vehicle number; each release path picks its load accordingly.
 */
package br.com.galtedor.ui.checker.checkerOrder

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.base.dialogView
import br.com.galtedor.ui.checker.base.checkerLoad
import br.com.galtedor.ui.checker.base.idleMain
import br.com.galtedor.ui.checker.base.latestDialog
import br.com.galtedor.ui.checker.base.orderCard
import br.com.galtedor.ui.checker.base.rowAt
import br.com.galtedor.ui.checker.base.tapView
import br.com.galtedor.ui.checker.checkerChangeVehicle.CheckerChangeVehicleActivity
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.ui.checker.checkerOrderComplete.CheckerOrderCompleteActivity
import br.com.galtedor.ui.checker.checkerProduct.CheckerProductActivity
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_checker_load.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.refreshLoad

class CheckerOrderActivityTest : AppTest() {

    /**
     * Reads each card's order text in adapter order; the complete-pallets card shows its
     * percentage in that field.
     */
    private fun codes(screen: CheckerOrderActivity): List<String> {
        val list = screen.rv_checker_load
        return (0 until list.adapter!!.itemCount).map { rowAt(list, it).findViewById<TextView>(R.id.item_stock_home_detail_order).text.toString() }
    }

    @Test
    fun showsTheLoadWithItsOrdersAndReloadsOnRefreshLoadPushes() {
        val screen = checkerLoad("checkera1", "checkera123", 3001)

        // The truck, trip number, 5 orders and 80.0% mounted all come from the stub records of
        // load 3001.
        assertEquals("CAMINHAO 23", screen.tv_stock_detail_truck.text)
        assertEquals("VG3001", screen.tv_trip_number.text)
        assertEquals("5", screen.quantity_order.text)
        assertEquals("80.0%", screen.quantity_mounted.text)
        // the complete pallets make one card, enabled when all are mounted; orders in check come first
        assertEquals(listOf("LT3101", "LT3103", "100.0%", "LT3102"), codes(screen))
        assertTrue(orderCard(screen, "100.0%").findViewById<View>(R.id.item_stock_home_detail_card).isEnabled)
        // Load 3001 is not finished, so the release button stays hidden.
        assertEquals(View.GONE, screen.btn_finish_checker_order.visibility)

        // another checker finishes an order: the server tells the load's channel
        stub.find("orders", 3103)!!.apply { addProperty("checked", true); addProperty("order_step", "FINALIZADO") }
        // The push is sent again on every retry of the wait, so a push that arrives before the
        // screen listens does not fail the test. 20.0% is one checked order out of five.
        waitFor("the pushed reload") {
            stub.refreshLoad(3001)
            screen.quantity_checked.text == "20.0%"
        }
        // After the reload, the card shows the order's new step.
        assertEquals("FINALIZADO", orderCard(screen, "LT3103").findViewById<TextView>(R.id.item_stock_home_detail_status).text)
    }

    @Test
    fun showsTheProductsAndTheHistoryOfAnOrder() {
        val screen = checkerLoad("checkera1", "checkera123", 3001)

        // The detail icon opens a dialog listing the order's products; LT3101 has two, and the
        // dialog also shows its token.
        tapView(orderCard(screen, "LT3101").findViewById(R.id.item_stock_home_detail_iv_detail))
        waitFor("the products") { dialogView<RecyclerView>(R.id.rv_products)?.adapter?.itemCount == 2 }
        val detail = latestDialog()
        assertEquals("TK3101", detail.findViewById<TextView>(R.id.token_tv).text)
        assertEquals("REFRIGERANTE COLA 2L", rowAt(detail.findViewById(R.id.rv_products), 0)
            .findViewById<TextView>(R.id.item_stock_home_order_detail_product).text.toString())
        detail.findViewById<Button>(R.id.btn_ok_detail).performClick()

        // The history icon opens a timeline dialog; the second of its two entries is the finished
        // mounting step.
        tapView(orderCard(screen, "LT3101").findViewById(R.id.item_history_list))
        waitFor("the history") { dialogView<RecyclerView>(R.id.rv_timeline_history)?.adapter?.itemCount == 2 }
        assertEquals("Montagem finalizada", rowAt(latestDialog().findViewById(R.id.rv_timeline_history), 1)
            .findViewById<TextView>(R.id.text_timeline_title).text.toString())
    }

    @Test
    fun startsCheckingAnOrderUnlessItHasErrorsOrIsInUse() {
        val screen = checkerLoad("checkera1", "checkera123", 3001)

        // an order at the initial step shows the errors the algorithm found
        tapView(orderCard(screen, "LT3102"))
        // LT3102 is still at its initial step, so tapping it shows the errors found for it instead
        // of starting a check.
        waitFor("the error dialog") { dialogView<TextView>(R.id.tv_description) != null }
        assertEquals("Produto SUCO DE UVA 1L sem endereço de separação", latestDialog().findViewById<TextView>(R.id.tv_description).text)
        latestDialog().findViewById<Button>(R.id.ok_button).performClick()

        // another checker holds this one
        tapView(orderCard(screen, "LT3103"))
        waitFor("the list in use dialog") { dialogView<TextView>(R.id.textDialog) != null }

        // A free order opens the product check and puts its id both in the intent and in
        // ApplicationSingleton.order.
        tapView(orderCard(screen, "LT3101"))
        val product = next(screen)
        assertTrue(product is CheckerProductActivity)
        assertEquals(3101, product.intent.getIntExtra("orderId", 0))
        assertEquals(3101, ApplicationSingleton.order!!.id)
        // The stub now records the order as held: in_use_by is 3001, the same value the
        // responsibility test later finds as the load's user_id.
        assertEquals(3001, stub.find("orders", 3101)!!.get("in_use_by").asInt)
    }

    @Test
    fun theCompletePalletsCardOpensTheirScreen() {
        val screen = checkerLoad("checkera1", "checkera123", 3001)

        // The complete-pallets card opens its own screen rather than a product check.
        tapView(orderCard(screen, "100.0%"))
        assertEquals(CheckerOrderCompleteActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun takesResponsibilityForTheLoadAndOpensTheVehicleChange() {
        val screen = checkerLoad("checkera1", "checkera123", 3001)

        // The responsibility menu item writes the user onto the load; success is reported with a
        // toast.
        shadowOf(screen).clickMenuItem(R.id.menu_responsible_load)
        waitFor("the answer") { lastToast() == screen.getString(R.string.checker_order_you_are_responsible_payload) }
        assertEquals(3001, stub.find("loads", 3001)!!.get("user_id").asInt)

        shadowOf(screen).clickMenuItem(R.id.menu_change_vehicle)
        val change = shadowOf(screen).nextStartedActivity
        assertEquals(CheckerChangeVehicleActivity::class.java.name, change.component!!.className)
        // The vehicle change screen receives the current load's id as currentLoadId.
        assertEquals(3001, change.getIntExtra("currentLoadId", 0))
    }

    @Test
    fun promptsToReleaseAnotherFinishedTruckAndTakesItOver() {
        val screen = checkerLoad("checkera1", "checkera123", 3001)

        // Thirty seconds of idling let the screen's periodic check find finished truck 3002 and
        // prompt to release it.
        idleMain(30000)
        waitFor("the release prompt") { dialogView<TextView>(R.id.tv_vehicle_release)?.text == "XYZ9Z99" }
        latestDialog().findViewById<View>(R.id.btn_ok_release).performClick()

        // Accepting the prompt opens the load screen again, now for load 3002, and toasts
        // load_associate_user.
        val other = next(screen)
        assertTrue(other is CheckerOrderActivity)
        assertEquals(3002, ApplicationSingleton.load!!.id)
        assertEquals(screen.getString(R.string.load_associate_user), lastToast())
    }

    @Test
    fun releasesTheFinishedTruck() {
        val screen = checkerLoad("checkera1", "checkera123", 3002)
        // A finished load with a vehicle number shows the release button.
        assertEquals(View.VISIBLE, screen.btn_finish_checker_order.visibility)

        tapView(screen.btn_finish_checker_order)
        // One confirmation releases the truck: the app returns to home, toasts, and the stub marks
        // load 3002 released.
        latestDialog().findViewById<Button>(R.id.btn_ok).performClick()

        assertTrue(next(screen) is CheckerHomeActivity)
        assertEquals("Caminhão liberado", lastToast())
        assertTrue(stub.find("loads", 3002)!!.get("released").asBoolean)
    }

    @Test
    fun asksTheVehicleNumberOfATruckWithoutOneBeforeReleasing() {
        val screen = checkerLoad("checkera1", "checkera123", 3003)

        // Load 3003 has no vehicle number, so the first dialog asks for one and a second dialog
        // confirms it before it is saved.
        tapView(screen.btn_finish_checker_order)
        latestDialog().findViewById<EditText>(R.id.edt_number).setText("NOV3003")
        latestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        assertEquals(screen.getString(R.string.title_confirm_vehicle_number), latestDialog().findViewById<TextView>(R.id.title).text)
        latestDialog().findViewById<Button>(R.id.btn_ok).performClick()

        waitFor("the saved number") { lastToast() == screen.getString(R.string.truck_number_sucess) }
        assertEquals("NOV3003", stub.find("loads", 3003)!!.get("vehicle").asString)
        // After the save, a short idle lets the release dialog come up; confirming it releases
        // load 3003 and returns to home.
        idleMain(1000)
        latestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        assertTrue(next(screen) is CheckerHomeActivity)
        assertTrue(stub.find("loads", 3003)!!.get("released").asBoolean)
    }

    @Test
    fun refusesAVehicleNumberThatAnotherTruckUses() {
        val screen = checkerLoad("checkera1", "checkera123", 3003)

        tapView(screen.btn_finish_checker_order)
        // ABC1D23 is already used by another truck, so after both confirmations the save is
        // refused and the vehicle stays null.
        latestDialog().findViewById<EditText>(R.id.edt_number).setText("ABC1D23")
        latestDialog().findViewById<Button>(R.id.btn_ok).performClick()
        latestDialog().findViewById<Button>(R.id.btn_ok).performClick()

        waitFor("the refusal") { lastToast() == screen.getString(R.string.toast_number_truck_invalid) }
        assertTrue(stub.find("loads", 3003)!!.get("vehicle").isJsonNull)
    }

    @Test
    fun showsWhyTheServerRefusesTheRelease() {
        val screen = checkerLoad("checkera1", "checkera123", 3002)
        // Marking the load released in the stub first makes the server reject the release. Its
        // message is shown in a dialog, and the screen stays open.
        stub.find("loads", 3002)!!.addProperty("released", true)

        tapView(screen.btn_finish_checker_order)
        latestDialog().findViewById<Button>(R.id.btn_ok).performClick()

        waitFor("the refusal") { dialogView<TextView>(R.id.description)?.text == "Carga já liberada" }
        assertFalse(screen.isFinishing)
    }
}
