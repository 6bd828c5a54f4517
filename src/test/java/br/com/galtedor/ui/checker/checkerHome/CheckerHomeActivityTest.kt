/*
 * Drives the checker home screen against the stubbed backend. Each test logs in as checkera1 and
 * waits for the load list, then checks the listing, the periodic poll, filtered search, scanned
 * search and the release prompt. home() opens the screen and waits for rows with the spinner
 * hidden. codes() reads each row's title in adapter order. search() submits a query and waits for
 * loading to end. Tests edit stub records in place, so the next poll or search serves the changed
 * data.
 */
package br.com.galtedor.ui.checker.checkerHome

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.base.checkerHome
import br.com.galtedor.ui.checker.base.idleMain
import br.com.galtedor.ui.checker.base.latestDialog
import br.com.galtedor.ui.checker.base.rowAt
import br.com.galtedor.ui.checker.base.tapView
import br.com.galtedor.ui.checker.checkerOrder.CheckerOrderActivity
import br.com.galtedor.utils.ApplicationSingleton
import com.google.zxing.integration.android.IntentIntegrator
import kotlinx.android.synthetic.main.activity_checker_home.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class CheckerHomeActivityTest : AppTest() {

    private fun home(): CheckerHomeActivity {
        val home = checkerHome("checkera1", "checkera123")
        // Rows alone are not enough: the loading view must also be hidden before the list is read.
        waitFor("the loads") { (home.recycler_view_checker_home.adapter?.itemCount ?: 0) > 0 && home.loading.visibility != View.VISIBLE }
        return home
    }

    private fun codes(home: CheckerHomeActivity): List<String> {
        val list = home.recycler_view_checker_home
        // Titles are read row by row in adapter order, so index-based assertions follow the order
        // shown on screen.
        return (0 until list.adapter!!.itemCount).map { rowAt(list, it).findViewById<TextView>(R.id.textViewAllCargoTitle).text.toString() }
    }

    private fun search(home: CheckerHomeActivity, text: String) {
        // Passing true as the submit flag fires the SearchView's query-submit listener, as
        // pressing search on the keyboard would.
        home.search_view_checker.setQuery(text, true)
        waitFor("the search") { home.loading.visibility != View.VISIBLE }
    }

    @Test
    fun listsTheCheckerLoadsOfHisLocalityAndTheNextPollShowsNewOnes() {
        val home = home()

        val cards = codes(home)
        assertEquals(3, cards.size)
        assertTrue(cards[0].contains("CG3001") && cards[1].contains("CG3002") && cards[2].contains("CG3003"))
        // Two of the checker's loads show 0.0% and 100.0% progress somewhere on the screen.
        assertTrue(texts(home).containsAll(listOf("0.0%", "100.0%")))

        // A copy of load 3001 with a new id and code is appended to the stub's loads. The copy
        // keeps the other fields, so it lands in the same checker's list.
        stub.list("loads").add(stub.find("loads", 3001)!!.deepCopy().apply { addProperty("id", 3005); addProperty("code", "CG3005") })
        idleMain(15000)
        // The count only goes from 3 to 4 after the poll refetches, and the new load is listed
        // last.
        waitFor("the polled list") { home.recycler_view_checker_home.adapter!!.itemCount == 4 }
        assertTrue(codes(home)[3].contains("CG3005"))
    }

    @Test
    fun theListComesBackAfterAPollThatFoundNoLoads() {
        val home = home()
        val mine = (3001..3003).map { stub.find("loads", it)!! }

        // Marking all three of the checker's loads released leaves the next poll with nothing to
        // show.
        mine.forEach { it.addProperty("released", true) }
        idleMain(15000)
        // An empty poll replaces the list with the empty container and the search_vehicle_empty
        // text.
        waitFor("the empty list") { home.empty_container.visibility == View.VISIBLE }
        assertEquals(home.getString(R.string.search_vehicle_empty), home.text_empty.text)

        // Un-releasing one load checks that the list comes back with a single row instead of
        // staying on the empty state.
        mine[0].addProperty("released", false)
        idleMain(15000)
        waitFor("the list again") { home.recycler_view_checker_home.adapter?.itemCount == 1 }
        assertTrue(codes(home)[0].contains("CG3001"))
    }

    @Test
    fun searchesByTheFilterChosenInTheDialog() {
        val home = home()

        // Choosing truck in the filter dialog changes the search hint, and later queries are
        // matched against vehicle plates.
        home.card_view_filter.performClick()
        val dialog = latestDialog()
        dialog.findViewById<RadioGroup>(R.id.radio_group).check(R.id.radio_truck)
        dialog.findViewById<Button>(R.id.confirm_filter_btn).performClick()
        assertEquals("Pesquisar Caminhão", home.search_view_checker.findViewById<TextView>(R.id.search_src_text).hint)

        // Lowercase xyz9 still finds load 3002, whose truck plate is XYZ9Z99 in the release test
        // below.
        search(home, "xyz9")
        assertEquals(1, codes(home).size)
        assertTrue(codes(home)[0].contains("CG3002"))

        // a list code is no vehicle
        search(home, "LT3101")
        // With the truck filter on, a query with no match shows search_not_found rather than the
        // empty-list text.
        assertEquals(View.VISIBLE, home.empty_container.visibility)
        assertEquals(home.getString(R.string.search_not_found), home.text_empty.text)
    }

    @Test
    fun searchesTheScannedCode() {
        // Camera permission is granted up front, so the tap below goes straight to the scanner
        // request that the test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val home = home()

        tapView(home.search_qr_img)
        val scan = shadowOf(home).nextStartedActivityForResult
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
        // The result carries SCAN_RESULT, the extra the zxing integrator reads the scanned text
        // from. LT3101 is an order code of load 3001, so that load is found.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "LT3101"))

        waitFor("the scanned load") { home.recycler_view_checker_home.adapter?.itemCount == 1 && home.loading.visibility != View.VISIBLE }
        assertTrue(codes(home)[0].contains("CG3001"))
        // The scanned text is also placed in the search field.
        assertEquals("LT3101", home.search_view_checker.query.toString())
    }

    @Test
    fun promptsToReleaseAFinishedTruckAndOpensIt() {
        val home = home()

        // The release dialog is already showing once home() returns, with no tap needed, for the
        // finished truck of load 3002.
        val dialog = latestDialog()
        assertEquals("XYZ9Z99", dialog.findViewById<TextView>(R.id.placa_carreta_text).text)
        tapView(dialog.findViewById(R.id.confirm_release))

        val load = next(home)
        assertTrue(load is CheckerOrderActivity)
        // Confirming the release sets ApplicationSingleton.load to load 3002.
        assertEquals(3002, ApplicationSingleton.load!!.id)
    }
}
