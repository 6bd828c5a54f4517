/*
 * Drives the transporter's order list. home() logs in and waits for two order tokens, search()
 * checks a search-type radio, types the text and taps new search, and markTransported() taps a
 * row's checkbox and confirms. The tests cover record and vehicle search, marking an order
 * transported, a reload pushed when another transporter marks one, and an order the stub already
 * holds as transported.
 */
package br.com.galtedor.ui.stackerIntegral

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.stackerIntegral.stackerIntegralHome.StackerIntegralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class StackerIntegralActivityTest : AppTest() {

    private fun home(): StackerIntegralActivity {
        val home = next(typeLogin("transportador56", "transportador56123")) as StackerIntegralActivity
        waitFor("the orders") { tokens(home).size == 2 }
        return home
    }

    private fun tokens(home: StackerIntegralActivity) =
        rows(home.findViewById(R.id.rv_stack_integral)).map { it.findViewById<TextView>(R.id.stall_token).text.toString() }

    private fun search(home: StackerIntegralActivity, type: Int, text: String) {
        home.findViewById<RadioGroup>(R.id.layout_search_segment_group).check(type)
        home.findViewById<EditText>(R.id.edt_search_et_search_field).setText(text)
        home.findViewById<View>(R.id.layout_search_btn_new_search).performClick()
    }

    private fun markTransported(home: StackerIntegralActivity, token: String) {
        // first throws NoSuchElementException when no row shows the token.
        rows(home.findViewById(R.id.rv_stack_integral)).first { texts(it).contains(token) }.findViewById<View>(R.id.checkbox).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_yes).performClick()
    }

    @Test
    fun findsOrdersByRecordNumberOrVehicle() {
        val home = home()
        search(home, R.id.layout_search_btn_vehicle_number, "carreta")
        waitFor("the vehicle search") { tokens(home) == listOf("R5332") }
        search(home, R.id.layout_search_btn_record_number, "R5331")
        waitFor("the record search") { tokens(home) == listOf("R5331") }
        // The list is read without waiting; after an empty record search it still shows the
        // previous R5331 result.
        search(home, R.id.layout_search_btn_record_number, "")
        assertEquals(listOf("R5331"), tokens(home))
        search(home, R.id.layout_search_btn_record_number, "R9999")
        waitFor("nothing found") { texts(home).contains(home.getString(R.string.search_not_found)) }
    }

    @Test
    fun marksAnOrderTransportedAndHearsTheOtherTransporters() {
        val home = home()
        markTransported(home, "R5331")
        waitFor("the list reloaded") { tokens(home) == listOf("R5332") }
        assertTrue(stub.find("orders", 5331)!!.get("transported").asBoolean)

        // Waits until the home is subscribed to TransporterOrders with the expected company, so
        // the other device's change is made only when the push can reach the home.
        waitFor("the subscription") { stub.subscribed("TransporterOrders", "company" to "galtedor") }
        // Another device marks order 5332 transported over HTTP. With no tap, the home must reload
        // until it shows no_orders_available.
        assertEquals(200, otherDevice("transportador56", "transportador56123", "PUT", "/api/v1/orders/5332/order_transported"))
        waitFor("the pushed reload") { texts(home).contains(home.getString(R.string.no_orders_available)) }
    }

    @Test
    fun anOrderAlreadyTransportedSaysTheListIsFinalized() {
        val home = home()
        // The order is already marked transported on the stub, so the app's request finds a
        // finished list.
        stub.find("orders", 5331)!!.addProperty("transported", true)
        markTransported(home, "R5331")
        waitFor("the message") { lastToast() == "Esta lista já foi finalizada" }
        // After the message, the screen starts the transporter list again.
        assertTrue(next(home) is StackerIntegralActivity)
    }

    @Test
    fun aClosedListIsNotUpdatedByTheOrdersItAskedFor() {
        val home = closedBeforeTheAnswer(StackerIntegralActivity::class.java, loggedIn("transportador56", "transportador56123"))
        // loading stays VISIBLE because the reply came after the screen was destroyed.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.loading).visibility)
    }
}
