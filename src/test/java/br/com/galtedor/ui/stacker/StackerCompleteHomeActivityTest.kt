/*
 * Tests the complete-pallet list reached from the stacker home's btn_stacker_complete, where
 * complete() waits for two orders. tick() picks a row by its vehicle text and confirms the dialog.
 * A successful tick loads the order for user 5005 and drops it from the list, while an order
 * another stacker holds shows the in-use dialog. The search button filters by vehicle or reports
 * that nothing was found.
 */
package br.com.galtedor.ui.stacker

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.stacker.stackerCompleteHome.StackerCompleteHomeActivity
import br.com.galtedor.ui.stacker.stackerHome.StackerHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class StackerCompleteHomeActivityTest : AppTest() {

    private fun complete(): StackerCompleteHomeActivity {
        val home = next(typeLogin("empilhador55", "empilhador55123")) as StackerHomeActivity
        home.findViewById<View>(R.id.btn_stacker_complete).performClick()
        val screen = next(home) as StackerCompleteHomeActivity
        waitFor("the orders") { screen.findViewById<RecyclerView>(R.id.rv_stack_complete).adapter?.itemCount == 2 }
        return screen
    }

    private fun tick(screen: StackerCompleteHomeActivity, vehicle: String) {
        // first throws if no row shows the vehicle, so a wrong name fails here.
        rows(screen.findViewById(R.id.rv_stack_complete))
            .first { it.findViewById<TextView>(R.id.txt_truck_stacker_complete).text.toString() == vehicle }
            .findViewById<View>(R.id.checkbox_item_stacker_complete).performClick()
        // Ticking only opens a dialog, and btn_use_in_list confirms it.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_use_in_list).performClick()
    }

    @Test
    fun associatesACompletePalletAndPutsItOnItsVehicle() {
        val screen = complete()
        val first = rows(screen.findViewById(R.id.rv_stack_complete))[0]
        assertTrue(texts(first).contains("REFRIGERANTE COLA 2L"))

        tick(screen, "BITREM 522")
        waitFor("the stacking") { lastToast() == screen.getString(R.string.stacking_completed_uppercase) }
        // The loaded order leaves the list, so the count drops from 2 to 1.
        waitFor("the list reloaded") { screen.findViewById<RecyclerView>(R.id.rv_stack_complete).adapter?.itemCount == 1 }
        assertTrue(stub.find("orders", 5321)!!.get("loaded").asBoolean)
        // Loading assigns order 5321 to user 5005, the logged stacker.
        assertEquals(5005, stub.find("orders", 5321)!!.get("user_id").asInt)
    }

    @Test
    fun aPalletAnotherStackerHasIsNotLoaded() {
        val screen = complete()
        tick(screen, "TRUCK 521")
        waitFor("the list in use dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textDialog) != null }
        // Order 5322 stays with loaded false after the in-use dialog.
        assertFalse(stub.find("orders", 5322)!!.get("loaded").asBoolean)
    }

    @Test
    fun searchesByVehicle() {
        val screen = complete()
        screen.findViewById<TextView>(R.id.search_field).text = "truck"
        // The search runs only when btn_search_stacker_activity is clicked: "truck" leaves one
        // order and "van" finds none.
        screen.findViewById<View>(R.id.btn_search_stacker_activity).performClick()
        waitFor("the search") { screen.findViewById<RecyclerView>(R.id.rv_stack_complete).adapter?.itemCount == 1 }
        screen.findViewById<TextView>(R.id.search_field).text = "van"
        screen.findViewById<View>(R.id.btn_search_stacker_activity).performClick()
        waitFor("nothing found") { texts(screen).contains(screen.getString(R.string.search_not_found)) }
    }
}
