/*
 * Checks the supervisor blind conference home after logging in as supcega. Each test waits for the
 * websocket to connect and for the two blocked orders, then covers opening an order, text search
 * under the default and token filters, a search from a scanned code, a list refresh pushed after
 * another device unblocks an order, and a closed screen keeping its loading view. count() and
 * token() lay out the list each time they read it.
 */
package br.com.galtedor.ui.supervisorBlindConference

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.supervisorBlindConference.supervisorApproveOrRefuse.SupervisorApproveOrRefuseActivity
import br.com.galtedor.ui.supervisorBlindConference.supervisorBlindConferenceHome.SupervisorBlindConferenceHomeActivity
import br.com.galtedor.utils.ApplicationSingleton
import br.com.galtedor.websocket.EasyWebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SupervisorBlindConferenceHomeActivityTest : AppTest() {

    private fun open(): SupervisorBlindConferenceHomeActivity {
        val login = typeLogin("supcega", "supcega123")
        // The socket is connected before the home screen is taken, since the refresh test depends
        // on a push reaching it.
        waitFor("the socket") { EasyWebSocketListener.isConnected }
        val home = next(login) as SupervisorBlindConferenceHomeActivity
        waitFor("the blocked orders") { count(home) == 2 }
        return home
    }

    /**
     * Lays the list out on every call so its view holders are bound before they are read.
     */
    private fun list(home: Activity): RecyclerView = home.findViewById<RecyclerView>(R.id.rv_list_orders).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Returns 0 whenever the list is not visible, so waiting for 0 means the empty state is shown.
     * It returns -1 when the list is visible but has no adapter, and otherwise the adapter's item
     * count.
     */
    private fun count(home: Activity) =
        if (home.findViewById<View>(R.id.rv_list_orders).visibility == View.VISIBLE) list(home).adapter?.itemCount ?: -1 else 0

    /**
     * Reads the token label of row i; the !! fails if that row is not laid out.
     */
    private fun token(home: Activity, i: Int) =
        list(home).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.token_item_blind_conference).text.toString()

    @Test
    fun listsTheLocalitysBlockedOrdersAndATapOpensTheOrder() {
        val home = open()
        assertEquals(listOf("T6200", "SEM REGISTRO"), listOf(token(home, 0), token(home, 1)))

        list(home).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.card_item_blind_conference).performClick()
        assertTrue(next(home) is SupervisorApproveOrRefuseActivity)
        // Tapping the first card opens the approve-or-refuse screen with order 6200 held in
        // ApplicationSingleton.order.
        assertEquals(6200, ApplicationSingleton.order!!.id)
    }

    @Test
    fun searchesByTextWithTheChosenFilter() {
        val home = open()
        val search = home.findViewById<SearchView>(R.id.search_view)
        search.setQuery("xyz", true)
        // With the default filter, "xyz" matches only the second order.
        waitFor("the search in every field") { count(home) == 1 }
        assertEquals("SEM REGISTRO", token(home, 0))

        home.findViewById<View>(R.id.card_view_filter).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.filter_radio_token).performClick()
        dialog.findViewById<Button>(R.id.filterButtonSelectedApply).performClick()
        search.setQuery("xyz", true)
        // Once the token filter is applied, "xyz" matches no token, so the list hides and shows
        // orders_empty.
        waitFor("no token matches") { count(home) == 0 }
        assertEquals(home.getString(R.string.orders_empty), home.findViewById<TextView>(R.id.text_empty).text.toString())

        // The lowercase "t6200" still finds T6200, so the token search does not depend on case.
        search.setQuery("t6200", true)
        waitFor("the search by token") { count(home) == 1 }
        assertEquals("T6200", token(home, 0))
    }

    @Test
    fun theDefaultFilterSearchesEveryField() {
        val home = open()
        home.findViewById<View>(R.id.card_view_filter).performClick()
        // Applying the dialog without picking a radio button keeps the default filter, which also
        // matches the trip number, so "v6300" finds the T6200 order.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.filterButtonSelectedApply).performClick()

        home.findViewById<SearchView>(R.id.search_view).setQuery("v6300", true)
        waitFor("the search by trip number") { count(home) == 1 }
        assertEquals("T6200", token(home, 0))
    }

    @Test
    fun aScannedCodeSearchesTheOrders() {
        val home = open()
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        home.findViewById<View>(R.id.search_qr_img).performClick()
        // With the camera granted, tapping the QR icon starts a scanner for a result; the test
        // answers it with SCAN_RESULT "L6201", which leaves one order.
        val scan = shadowOf(home).nextStartedActivityForResult

        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "L6201"))
        waitFor("the search by the scanned code") { count(home) == 1 }
        assertEquals("SEM REGISTRO", token(home, 0))
    }

    @Test
    fun aBlindConferencePushRefreshesTheList() {
        val home = open()
        // otherDevice returns the HTTP status, 200 here. Unblocking order 6200 from that second
        // session makes this list refresh down to the other order.
        assertEquals(200, otherDevice("supcega", "supcega123", "POST", "/api/v1/orders/6200/unblock"))

        waitFor("the refreshed list") { count(home) == 1 }
        assertEquals("SEM REGISTRO", token(home, 0))
    }

    @Test
    fun aClosedListIsNotUpdatedByTheOrdersItAskedFor() {
        val home = closedBeforeTheAnswer(SupervisorBlindConferenceHomeActivity::class.java, loggedIn("supcega", "supcega123"))
        // The screen was closed before its orders arrived, and its loading view is still visible,
        // so the answer did not update it.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.loading).visibility)
    }
}
