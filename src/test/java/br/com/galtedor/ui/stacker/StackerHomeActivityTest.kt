/*
 * Covers the stacker home. home() logs in as a stacker and waits for two loads, loads() reads the
 * last line of each row's title, and search() submits a query on the SearchView. The tests check
 * text search, a scanned code handed back as an activity result, the radio filter that changes
 * which field is searched, a refresh that picks up another device's change, and a home closed
 * before its loads reply.
 */
package br.com.galtedor.ui.stacker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.stacker.stackerHome.StackerHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class StackerHomeActivityTest : AppTest() {

    private fun home(): StackerHomeActivity {
        val home = next(typeLogin("empilhador55", "empilhador55123")) as StackerHomeActivity
        waitFor("the loads") { loads(home).size == 2 }
        return home
    }

    private fun loads(home: StackerHomeActivity) =
        rows(home.findViewById(R.id.recycler_view_loads_stacker)).map { it.findViewById<TextView>(R.id.textViewAllVehicleTitle).text.toString().substringAfterLast('\n') }

    private fun search(home: StackerHomeActivity, text: String) =
        home.findViewById<SearchView>(R.id.search_view_stacker).setQuery(text, true)

    @Test
    fun listsItsLoadsSearchesScansAndRefreshes() {
        val home = home()
        assertEquals(listOf("TRUCK 521", "BITREM 522"), loads(home))

        search(home, "bitrem")
        waitFor("the search") { loads(home) == listOf("BITREM 522") }

        // the scanner's answer for a load code, as zxing returns it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        home.findViewById<android.view.View>(R.id.search_qr_img_stacker).performClick()
        // The camera permission is granted first so the QR tap starts the scanner. Its result
        // comes back with SCAN_RESULT "CG5201", and the list narrows to that load.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "CG5201"))
        waitFor("the scanned load") { loads(home) == listOf("TRUCK 521") }

        search(home, "")
        waitFor("the whole list") { loads(home).size == 2 }
        // Another stacker ends order 5311 through the HTTP API and must get 201; this changes the
        // share shown for the first load.
        assertEquals(201, otherDevice("empilhador57", "empilhador57123", "POST", "/api/v1/order/end",
            "{\"order_history\":{\"order_id\":5311,\"history_type_id\":18}}"))
        // Moves the main looper's clock 15 s forward so the home can refresh; the wait then needs
        // the first row's percent text to contain "50".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        waitFor("the refreshed share") {
            rows(home.findViewById(R.id.recycler_view_loads_stacker))[0].findViewById<TextView>(R.id.textViewAllTruckInfoPercent).text.contains("50")
        }
    }

    @Test
    fun filtersBySearchTypeAndTellsWhenNothingIsFound() {
        val home = home()
        home.findViewById<android.view.View>(R.id.card_view_filter_stacker).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val group = dialog.findViewById<RadioGroup>(R.id.filter_radio_group)
        // The radio button is picked by its "Placa" text, not by its position.
        group.check((0 until group.childCount).map { group.getChildAt(it) }.first { (it as? RadioButton)?.text == "Placa" }.id)
        dialog.findViewById<Button>(R.id.ok_btn).performClick()

        search(home, "STK5202")
        waitFor("the filtered search") { loads(home) == listOf("BITREM 522") }
        search(home, "TRUCK")
        // Under this filter "TRUCK" matches nothing, so the search_not_found text appears.
        waitFor("nothing found") { texts(home).contains(home.getString(R.string.search_not_found)) }
        search(home, "")
        waitFor("the whole list again") { loads(home).size == 2 }
    }

    @Test
    fun aClosedHomeIsNotUpdatedByTheLoadsItAskedFor() {
        val home = closedBeforeTheAnswer(StackerHomeActivity::class.java, loggedIn("empilhador55", "empilhador55123"))
        // loggedIn gives the intent that the login opens. The home is closed before its loads
        // reply, and loading stays VISIBLE.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.loading).visibility)
    }
}
