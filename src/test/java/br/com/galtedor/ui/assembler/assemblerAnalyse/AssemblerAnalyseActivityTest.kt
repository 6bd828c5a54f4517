/*
 * Drives the assembler's analyse screen against the backend stub: logs in, opens the user's first
 * order and starts the screen on it. One test checks every product and confirms, which must open
 * the finishing ranking and mark the order finished. The other leaves one product unchecked, which
 * must show a toast and leave the order open. Results are read from the stub's copy of order 2203.
 */
package br.com.galtedor.ui.assembler.assemblerAnalyse

import android.content.Intent
import android.view.View
import android.widget.Button
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.AssemblerBase
import br.com.galtedor.ui.ranking.finishingRanking.FinishingRankingActivity
import kotlinx.android.synthetic.main.activity_assembler_analyse.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AssemblerAnalyseActivityTest : AssemblerBase() {

    /** Started through its key ("assembler_analyse") from the order the user opened, as mStartActivity does. */
    private fun analyse(): AssemblerAnalyseActivity {
        val build = openOrder(home("montador2003"))
        val screen = start(AssemblerAnalyseActivity::class.java, Intent(build, AssemblerAnalyseActivity::class.java))
        // The finalize button becoming visible is taken as the sign that the order has loaded.
        waitFor("the order") { screen.finalize_button.visibility == View.VISIBLE }
        return screen
    }

    @Test
    fun checksEveryProductAndFinalizes() {
        val screen = analyse()
        assertEquals("T2203", screen.token_text.text.toString())

        rows(screen.rv_analisys_assembler).forEach { it.findViewById<View>(R.id.assembler_analyse_checkbox).performClick() }
        screen.finalize_button.performClick()
        waitForDialog("the finish question", R.id.confirm_button).findViewById<Button>(R.id.confirm_button).performClick()

        assertTrue(next(screen) is FinishingRankingActivity)
        assertTrue(stub.find("orders", 2203)!!.get("finished").asBoolean)
    }

    @Test
    fun aProductLeftUncheckedKeepsTheOrderOpen() {
        val screen = analyse()

        // drop(1) skips the first row, so exactly one product stays unchecked.
        rows(screen.rv_analisys_assembler).drop(1).forEach { it.findViewById<View>(R.id.assembler_analyse_checkbox).performClick() }
        screen.finalize_button.performClick()

        assertEquals("Selecione todos os produtos", lastToast())
        assertTrue(!stub.find("orders", 2203)!!.get("finished").asBoolean)
    }
}
