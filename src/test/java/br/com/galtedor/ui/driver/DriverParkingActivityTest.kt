/*
 * Tests the driver's parking list reached by logging in as manobrista52, where home() waits until
 * two loads are shown. A tick on an unparked load opens a dialog naming its vehicle. Confirming
 * sets parked on the stub load, shows the success toast and reloads the list. A load the stub
 * marks parked after the list was shown gets the error toast instead.
 */
package br.com.galtedor.ui.driver

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.driver.parking.DriverParkingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class DriverParkingActivityTest : AppTest() {

    private fun home(): DriverParkingActivity {
        val home = next(typeLogin("manobrista52", "manobrista52123")) as DriverParkingActivity
        waitFor("the loads") { home.findViewById<RecyclerView>(R.id.rv_loads_parking).adapter?.itemCount == 2 }
        return home
    }

    @Test
    fun confirmsTheParkingOfAVehicle() {
        val home = home()
        val list = home.findViewById<RecyclerView>(R.id.rv_loads_parking)
        val first = rows(list)[0]
        // The first row must show load 5103's vehicle number, plate and dock text exactly as the
        // stub holds them.
        assertEquals(listOf("CARRETA 53", "XYZ5103", "S/N"), listOf(R.id.vehicle_number, R.id.vehicle_plate, R.id.dock).map {
            first.findViewById<TextView>(it).text.toString() })
        // The first load starts unticked and the second already ticked; the tick mirrors the
        // load's parked state.
        assertFalse(first.findViewById<CheckBox>(R.id.check_load).isChecked)
        assertTrue(rows(list)[1].findViewById<CheckBox>(R.id.check_load).isChecked)

        first.findViewById<CheckBox>(R.id.check_load).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("CARRETA 53", dialog.findViewById<TextView>(R.id.txt_vehicle).text.toString())
        dialog.findViewById<Button>(R.id.btn_confirm_parking).performClick()

        waitFor("the parking") { lastToast() == home.getString(R.string.parking_success) }
        // Once 5103 is parked, the reloaded list has every row ticked, since it was the only
        // unparked load.
        waitFor("the list reloaded") { rows(list).all { it.findViewById<CheckBox>(R.id.check_load).isChecked } }
        assertTrue(stub.find("loads", 5103)!!.get("parked").asBoolean)
    }

    @Test
    fun searchesByVehicleAndReportsAVehicleParkedMeanwhile() {
        val home = home()
        // Typing "carreta" filters at once and matches "CARRETA 53" regardless of letter case.
        home.findViewById<EditText>(R.id.search_field).setText("carreta")
        val list = home.findViewById<RecyclerView>(R.id.rv_loads_parking)
        assertEquals(listOf("CARRETA 53"), rows(list).map { it.findViewById<TextView>(R.id.vehicle_number).text.toString() })

        // The stub marks 5103 parked after the list was loaded, so the row still shows it unticked
        // while the server side refuses the parking.
        stub.find("loads", 5103)!!.addProperty("parked", true)
        rows(list)[0].findViewById<CheckBox>(R.id.check_load).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_confirm_parking).performClick()
        waitFor("the refusal") { lastToast() == home.getString(R.string.parking_error) }
    }
}
