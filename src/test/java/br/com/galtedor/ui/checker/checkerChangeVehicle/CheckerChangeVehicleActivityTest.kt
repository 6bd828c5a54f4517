/*
 * Tests the vehicle change screen against the stub. The screen opens for load 4001 through its
 * key, and the test waits for three vehicles before it searches, picks and confirms.
 * pickFirstAndConfirm selects row 0, which must enable save, then taps save and the yes button of
 * the confirmation dialog. The outcome is read from the toast, from whether the screen finishes,
 * and from the vehicle stored on load 4001 in the stub.
 */
package br.com.galtedor.ui.checker.checkerChangeVehicle

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.checkerGate.home
import br.com.galtedor.ui.checker.checkerGate.row
import br.com.galtedor.ui.checker.checkerGate.startByKey
import br.com.galtedor.ui.checker.checkerGate.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CheckerChangeVehicleActivityTest : AppTest() {

    /** Opens the screen as the checker's order menu does, for load 4001. */
    private fun changeVehicle(): CheckerChangeVehicleActivity {
        val home = home("conf4003", "conf4003")
        val intent = Intent(home, CheckerChangeVehicleActivity::class.java).putExtra("currentLoadId", 4001)
        val screen = startByKey(home, "change_vehicle_activity", intent) as CheckerChangeVehicleActivity
        // The stub offers this checker three vehicles, and later row counts are compared against
        // that full list.
        waitFor("the vehicles") { vehicles(screen).adapter!!.itemCount == 3 }
        return screen
    }

    private fun vehicles(screen: CheckerChangeVehicleActivity) = screen.findViewById<RecyclerView>(R.id.rv_checker_vehicles)

    private fun search(screen: CheckerChangeVehicleActivity, text: String) =
        screen.findViewById<EditText>(R.id.search_field).setText(text)

    private fun pickFirstAndConfirm(screen: CheckerChangeVehicleActivity) {
        // The click goes on the row's background layout, which is where the selection is taken.
        row(vehicles(screen), 0).findViewById<View>(R.id.layout_background).performClick()
        assertTrue(screen.findViewById<Button>(R.id.btn_save).isEnabled)
        tap(screen.findViewById(R.id.btn_save))
        tap(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_landscape_yes))
    }

    @Test
    fun searchesPicksAndPutsTheVehicleOnTheLoad() {
        val screen = changeVehicle()
        // Save stays disabled until a vehicle is picked.
        assertFalse(screen.findViewById<Button>(R.id.btn_save).isEnabled)

        // Setting the field's text is enough to filter: carreta narrows the three rows to one.
        search(screen, "carreta")
        waitFor("the search") { vehicles(screen).adapter!!.itemCount == 1 }
        assertEquals("CARRETA 02", row(vehicles(screen), 0).findViewById<TextView>(R.id.txt_vehicle_name).text.toString())
        pickFirstAndConfirm(screen)
        // Read after yes was tapped: the confirmation is still the latest dialog, and its body
        // names the chosen vehicle.
        assertEquals("Deseja trocar para o veículo CARRETA 02?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.body).text.toString())

        waitFor("the change") { screen.isFinishing }
        assertEquals("Veículo trocado com sucesso", lastToast())
        assertEquals("CARRETA 02", stub.find("loads", 4001)!!.get("vehicle").asString)
    }

    @Test
    fun aSearchWithNoVehicleShowsTheEmptyState() {
        val screen = changeVehicle()

        search(screen, "bicicleta")

        waitFor("the empty state") { screen.findViewById<View>(R.id.layout_empty_state).visibility == View.VISIBLE }
        assertEquals(View.GONE, vehicles(screen).visibility)
    }

    @Test
    fun aVehicleRemovedMeanwhileIsRefusedAndTheScreenStays() {
        val screen = changeVehicle()
        // Drops the stub's first vehicle after the list was shown, so the screen still offers a
        // row the stub no longer has.
        stub.list("vehicles").remove(0)

        pickFirstAndConfirm(screen)

        waitFor("the answer") { lastToast() == "Erro ao trocar o veículo" }
        assertFalse(screen.isFinishing)
        // The load keeps its earlier vehicle, TRUCK 01.
        assertEquals("TRUCK 01", stub.find("loads", 4001)!!.get("vehicle").asString)
    }
}
