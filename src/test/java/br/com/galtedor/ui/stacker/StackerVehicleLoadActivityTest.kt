/*
 * Drives the stacker's vehicle-load screen against the backend stub. vehicleLoad logs in as a
 * stacker, opens the first load card on the stacker home and waits for that load's two orders. The
 * first test has a second stacker finalize one order through /api/v1/order/end. The screen,
 * subscribed to RefreshLoad for load 5201, must then reload by itself; the test finishes the other
 * order and follows the app to the ranking and back home. The second test edits stub orders before
 * login so the screen's first read shows them.
 */
package br.com.galtedor.ui.stacker

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.ranking.rankingHome.RankingHomeActivity
import br.com.galtedor.ui.stacker.stackerHome.StackerHomeActivity
import br.com.galtedor.ui.stacker.stackerVehicleLoad.StackerVehicleLoadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class StackerVehicleLoadActivityTest : AppTest() {

    /**
     * Every test starts here; the two waits expect exactly two loads and two orders for this
     * stacker, so the stub data must hold those counts or the conditions are never met.
     */
    private fun vehicleLoad(): StackerVehicleLoadActivity {
        val home = next(typeLogin("empilhador55", "empilhador55123")) as StackerHomeActivity
        waitFor("the loads") { home.findViewById<RecyclerView>(R.id.recycler_view_loads_stacker).adapter?.itemCount == 2 }
        rows(home.findViewById(R.id.recycler_view_loads_stacker))[0].findViewById<View>(R.id.cardViewAllInfoTruck).performClick()
        val screen = next(home) as StackerVehicleLoadActivity
        waitFor("the orders") { orders(screen).size == 2 }
        return screen
    }

    private fun orders(screen: StackerVehicleLoadActivity) = rows(screen.findViewById(R.id.recycler_view_vehicle_load))

    /**
     * Matches on any text in the row containing the token; first throws NoSuchElementException
     * when no row has it.
     */
    private fun row(screen: StackerVehicleLoadActivity, token: String) = orders(screen).first { texts(it).contains(token) }

    @Test
    fun finalizesTheOrdersOneByOneWithTheOtherStackersPushes() {
        val screen = vehicleLoad()
        assertEquals("TRUCK 521", screen.findViewById<TextView>(R.id.tv_stock_detail_truck).text.toString())
        assertEquals("0.0%", screen.findViewById<TextView>(R.id.quantity_stacked).text.toString())

        // another stacker finalizes one order: the screen hears it on RefreshLoad
        waitFor("the subscription") { stub.subscribed("RefreshLoad", "load_id" to 5201) }
        assertEquals(201, otherDevice("empilhador57", "empilhador57123", "POST", "/api/v1/order/end",
            "{\"order_history\":{\"order_id\":5312,\"history_type_id\":18}}"))
        // One of the load's two orders finalized gives 1/2, shown as 50.0%.
        waitFor("the pushed reload") { screen.findViewById<TextView>(R.id.quantity_stacked).text.toString() == "50.0%" }
        assertTrue(row(screen, "T5312").findViewById<View>(R.id.stocker_order_checkbox).isActivated)

        // Ticking the unfinished order opens a dialog showing its token and bay, then a second
        // confirmation dialog.
        row(screen, "T5311").findViewById<View>(R.id.stocker_order_checkbox).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("T5311", dialog.findViewById<TextView>(R.id.tv_token_finalize).text.toString())
        assertEquals("B11", dialog.findViewById<TextView>(R.id.tv_dialog_finalize_bay).text.toString())
        dialog.findViewById<Button>(R.id.dialog_positive).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_button_positive).performClick()

        // With both orders done the screen toasts completion, and the stub record of 5311 is
        // marked loaded.
        waitFor("the vehicle complete") { lastToast() == screen.getString(R.string.vehicle_stacker_complete) }
        assertTrue(stub.find("orders", 5311)!!.get("loaded").asBoolean)
        val ranking = next(screen) as RankingHomeActivity
        assertEquals("INÍCIO", ranking.findViewById<Button>(R.id.btn_new).text.toString())
        ranking.findViewById<Button>(R.id.btn_new).performClick()
        assertTrue(next(ranking) is StackerHomeActivity)
    }

    @Test
    fun anOrderNotYetCheckedCannotBeTicked() {
        // Stub edits must come before vehicleLoad so the screen's first read carries them.
        stub.find("orders", 5312)!!.addProperty("order_step", "CONFERÊNCIA")
        stub.find("orders", 5311)!!.addProperty("pallet_type", "COMPLETO")
        val screen = vehicleLoad()
        val box = row(screen, "T5312").findViewById<View>(R.id.stocker_order_checkbox)
        // INVISIBLE keeps the row's layout while hiding the box for an order still in CONFERÊNCIA.
        assertEquals(View.INVISIBLE, box.visibility)
        // the complete-pallet card shows the load's dock
        assertTrue(orders(screen).any { texts(it).contains("D7") })
    }
}
