/*
 * Tests the gate home of user portaria over five stub loads, CG4001 to CG4005. It covers opening
 * each load by its row, narrowing the list by status radio, searching with a chosen filter and
 * searching by a scanned code. gate() waits for a non-empty list before any test step. codes reads
 * the load code from each row title, and search submits a query and waits on both the row count
 * and the loading indicator. radioWithText finds a radio button by its label, because the filter
 * dialog is addressed by text.
 */
package br.com.galtedor.ui.checker.checkerGate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.checkerGate.checkerGateDetail.CheckerGateDetailActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateHome.CheckerGateActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateProductsV2.CheckerGateProductsV2Activity
import com.google.zxing.integration.android.IntentIntegrator
import kotlinx.android.synthetic.main.activity_checker_gate.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class CheckerGateActivityTest : AppTest() {

    private fun gate(): CheckerGateActivity {
        val gate = home("portaria", "portaria123") as CheckerGateActivity
        // The adapter may still be null before the first answer, so a null adapter counts as zero
        // rows.
        waitFor("the loads") { (gate.recycler_view_loads_checker_gate.adapter?.itemCount ?: 0) > 0 }
        return gate
    }

    private fun codes(gate: CheckerGateActivity): List<String> {
        val list = gate.recycler_view_loads_checker_gate
        // The code is the text after the first line break of the title. substringAfter returns the
        // whole title when there is no line break.
        return (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<android.widget.TextView>(R.id.textViewCheckerGateLoadTitle).text.toString().substringAfter("\n") }
    }

    private fun search(gate: CheckerGateActivity, text: String, expected: Int) {
        gate.search_view_checker_gate.setQuery(text, true)
        // Both conditions are needed, since the expected count can match the old list while a
        // request is still loading.
        waitFor("the search") { gate.recycler_view_loads_checker_gate.adapter?.itemCount == expected && gate.loading.visibility != View.VISIBLE }
    }

    @Test
    fun listsTheGateLoadsOfTheLocalityAndOpensTheDetailOrTheCountByStatus() {
        val gate = gate()

        assertEquals(listOf("CG4001", "CG4002", "CG4003", "CG4004", "CG4005"), codes(gate))
        assertTrue(texts(gate).containsAll(listOf("SAÍDA DA PORTARIA", "CHECK-IN")))
        assertEquals(View.VISIBLE, gate.rg_status.visibility)

        tap(row(gate.recycler_view_loads_checker_gate, 0))
        // nextStartedActivity removes the intent it returns, so each later check sees only what
        // the next tap started.
        val detail = shadowOf(gate).nextStartedActivity
        assertEquals(CheckerGateDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen gets the whole load as a serializable extra; the count screen gets
        // only the id, status and dock below.
        assertEquals(4001, (detail.getSerializableExtra("load") as br.com.galtedor.models.Load).id)

        tap(row(gate.recycler_view_loads_checker_gate, 2))
        val count = shadowOf(gate).nextStartedActivity
        assertEquals(CheckerGateProductsV2Activity::class.java.name, count.component!!.className)
        assertEquals(4003, count.getIntExtra("load.id.key", 0))
        // Row 2 is load 4003 with status 24, and its dock is passed as S/N.
        assertEquals(24, count.getIntExtra("load.status.key", 0))
        assertEquals("S/N", count.getStringExtra("load.dock.key"))

        // status 20 (still being checked) is no gate step
        tap(row(gate.recycler_view_loads_checker_gate, 4))
        // Row 4 has status 20, and after idling no start is queued.
        idle(500)
        assertNull(shadowOf(gate).nextStartedActivity)
    }

    @Test
    fun theStatusRadiosListTheLoadsOfOneStep() {
        val gate = gate()

        // Released gives CG4001 and CG4002, and to be released gives the other three, so the two
        // radios split all five loads between them.
        gate.findViewById<RadioButton>(R.id.rb_released).performClick()
        waitFor("the released loads") { gate.recycler_view_loads_checker_gate.adapter!!.itemCount == 2 }
        assertEquals(listOf("CG4001", "CG4002"), codes(gate))

        gate.findViewById<RadioButton>(R.id.rb_to_be_released).performClick()
        waitFor("the loads to be released") { gate.recycler_view_loads_checker_gate.adapter!!.itemCount == 3 }
        assertEquals(listOf("CG4003", "CG4004", "CG4005"), codes(gate))
    }

    @Test
    fun searchesByTheFilterChosenAndShowsTheEmptyState() {
        val gate = gate()

        tap(gate.card_view_filter_checker_gate)
        val filter = ShadowDialog.getLatestDialog()
        // The radio's id is found by its label, Placa, inside the filter group.
        filter.findViewById<RadioButton>(radioWithText(filter.findViewById(R.id.rg_filter), "Placa")).performClick()
        filter.findViewById<Button>(R.id.btn_filter_confirm).performClick()

        // With the plate filter, xyz9 matches one load: CG4002.
        search(gate, "xyz9", 1)
        assertEquals(listOf("CG4002"), codes(gate))

        // a load code is no licence plate
        search(gate, "CG4003", 0)
        // A search with no match shows the empty state container.
        assertEquals(View.VISIBLE, gate.empty_state_container_checker_gate.visibility)
    }

    @Test
    fun theScannedCodeIsSearched() {
        // Granted before the tap, so the tap can start the scanner, whose request the test then
        // takes from the started activities.
        shadowOf(application()).grantPermissions(Manifest.permission.CAMERA)
        val gate = gate()

        tap(gate.search_qr_img_checker_gate)
        val scan = shadowOf(gate).nextStartedActivityForResult
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
        // The result carries the scanned text under SCAN_RESULT, the extra the zxing integrator
        // reads. T4003 is a trip code, not a load code, yet it finds CG4003.
        shadowOf(gate).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "T4003"))

        waitFor("the scanned load") { gate.recycler_view_loads_checker_gate.adapter?.itemCount == 1 && gate.loading.visibility != View.VISIBLE }
        assertEquals(listOf("CG4003"), codes(gate))
        // The scanned text also fills the search field.
        assertEquals("T4003", gate.search_view_checker_gate.query.toString())
    }

    private fun application() = org.robolectric.RuntimeEnvironment.getApplication()

    /**
     * Depth-first search for a RadioButton with exactly that text. It returns the button's id, or
     * 0 when nothing under root matches, so child branches that return 0 are passed over.
     */
    private fun radioWithText(root: View, text: String): Int = when {
        root is RadioButton && root.text.toString() == text -> root.id
        root is android.view.ViewGroup -> (0 until root.childCount).map { radioWithText(root.getChildAt(it), text) }.firstOrNull { it != 0 } ?: 0
        else -> 0
    }
}
