/*
 * Tests the gate detail screen, reached by tapping a row of the gate list: it sends cones, carts,
 * kilometres and a comment, then confirms. detail keeps the gate list in an ActivityController
 * field, so the first test can pause and resume it afterwards and watch the list reload. Results
 * are read from toasts, from whether the detail finishes, and from the stub's load records.
 */
package br.com.galtedor.ui.checker.checkerGate

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.checker.checkerGate.checkerGateDetail.CheckerGateDetailActivity
import br.com.galtedor.ui.checker.checkerGate.checkerGateHome.CheckerGateActivity
import kotlinx.android.synthetic.main.activity_checker_gate_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class CheckerGateDetailActivityTest : AppTest() {

    /**
     * Set by detail(), and only usable after it has run.
     */
    private lateinit var screen: ActivityController<CheckerGateActivity>

    /** Opens the detail of the load in row position of the gate list. */
    private fun detail(position: Int): CheckerGateDetailActivity {
        val login = typeLogin("portaria", "portaria123")
        // peek leaves the intent in place; the next line takes it, so the gate list is built under
        // the test's control instead.
        waitFor("the gate list") { shadowOf(login).peekNextStartedActivity() != null }
        // setup runs the activity all the way up to resumed.
        screen = Robolectric.buildActivity(CheckerGateActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        val gate = screen.get()
        val loads = gate.findViewById<RecyclerView>(R.id.recycler_view_loads_checker_gate)
        waitFor("the loads") { (loads.adapter?.itemCount ?: 0) > 0 }
        tap(row(loads, position))
        return next(gate) as CheckerGateDetailActivity
    }

    private fun send(detail: CheckerGateDetailActivity, cones: String, carts: String, km: String) {
        detail.edtQuantityCone.setText(cones)
        detail.edtQuantityCart.setText(carts)
        detail.edtKilometer.setText(km)
        detail.edtComment.setText("lona rasgada")
        tap(detail.btn_send)
        // Every send confirms the dialog, so whether the input was accepted shows only in what
        // follows.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
    }

    private fun load(id: Int) = stub.find("loads", id)!!

    @Test
    fun registersTheGateExitAndTheListShowsTheNextStep() {
        val detail = detail(0)
        assertTrue(texts(detail).containsAll(listOf("TRUCK 01", "CG4001", "T4001", "SAÍDA DA PORTARIA")))
        // The seal section shows for load 4001, which is sent as a gate exit.
        assertEquals(View.VISIBLE, detail.linearLayoutCheckerGateSealContainer.visibility)

        send(detail, "4", "2", "1250.5")

        waitFor("the exit to be registered") { detail.isFinishing }
        assertEquals("Saída registrada com sucesso", lastToast())
        // After the exit, the stub holds status_id 23 and stores the kilometre as the typed
        // string.
        assertEquals(23, load(4001).get("status_id").asInt)
        assertEquals("1250.5", load(4001).getAsJsonObject("gate_exit").get("kilometer").asString)
        // Pausing and resuming the gate list makes it load again, and its label moves from exit to
        // entry.
        screen.pause().resume()
        val gate = screen.get()
        waitFor("the reloaded list") { texts(gate).contains("ENTRADA DA PORTARIA") && !texts(gate).contains("SAÍDA DA PORTARIA") }
    }

    @Test
    fun conesCartsAndKilometresAreRequired() {
        val detail = detail(1)

        // An empty kilometre field alone is enough to refuse the send.
        send(detail, "1", "1", "")

        idle(500)
        assertEquals("Preencha os campos obrigatórios", lastToast())
        assertFalse(detail.isFinishing)
        // Load 4002 stays at status 23, the status it had before.
        assertEquals(23, load(4002).get("status_id").asInt)
    }

    @Test
    fun aGateEntryRegisteredMeanwhileFailsAndTheScreenStays() {
        val detail = detail(1)
        // another gate registered this entry after the list was loaded
        load(4002).addProperty("status_id", 24)

        send(detail, "0", "3", "98")

        waitFor("the answer") { lastToast() == "Erro ao registrar a entrada" }
        assertFalse(detail.isFinishing)
        // The loading indicator is hidden again after the failure.
        assertEquals(View.GONE, detail.loading.visibility)
    }
}
