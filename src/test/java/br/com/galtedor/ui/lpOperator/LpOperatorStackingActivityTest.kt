/*
 * Covers the stacking screen opened from the LP home by tapping PD5301. Ticking every product
 * enables the finalize button, and confirming finishes the order and passes through the ranking
 * back to the home. An order finished meanwhile is refused and no screen is opened. stacking()
 * sets a token on stub order 5301 before login, so the tap opens LpOperatorStackingActivity;
 * LpOperatorHomeActivityTest shows that a tap on this order without a token opens the token dialog
 * instead.
 */
package br.com.galtedor.ui.lpOperator

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.lpOperator.lpOperatorHome.LpOperatorHomeActivity
import br.com.galtedor.ui.lpOperator.lpOperatorStacking.LpOperatorStackingActivity
import br.com.galtedor.ui.ranking.rankingHome.RankingHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LpOperatorStackingActivityTest : AppTest() {

    /** The LP operator takes order 5301, which already has its token, from his home. */
    private fun stacking(): LpOperatorStackingActivity {
        stub.find("orders", 5301)!!.addProperty("token", "TK5301")
        val home = next(typeLogin("lp53", "lp53123")) as LpOperatorHomeActivity
        waitFor("the orders") { home.findViewById<RecyclerView>(R.id.rv_lp_operator_home).adapter != null }
        rows(home.findViewById(R.id.rv_lp_operator_home)).first { texts(it).contains("PD5301") }.performClick()
        val screen = next(home) as LpOperatorStackingActivity
        waitFor("the products") { screen.findViewById<RecyclerView>(R.id.recycler_view_lp_operator_stacking).adapter != null }
        return screen
    }

    @Test
    fun ticksEveryProductFinalizesAndGoesBackThroughTheRanking() {
        val screen = stacking()
        val button = screen.findViewById<Button>(R.id.finalize_button)
        val products = rows(screen.findViewById(R.id.recycler_view_lp_operator_stacking))
        assertTrue(texts(products[0]).contains("CERVEJA LATA 350ML"))
        products[0].findViewById<View>(R.id.checkbox).performClick()
        // With one of the two products ticked the button stays disabled; ticking the second
        // enables it.
        assertFalse(button.isEnabled)
        products[1].findViewById<View>(R.id.checkbox).performClick()
        assertTrue(button.isEnabled)

        button.performClick()
        // Finalizing asks first, and tvConfirm answers that dialog.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.tvConfirm).performClick()
        waitFor("the finish") { lastToast() == screen.getString(R.string.stacking_completed_uppercase) }
        assertTrue(stub.find("orders", 5301)!!.get("finished").asBoolean)

        val ranking = next(screen) as RankingHomeActivity
        waitFor("the ranking") { ranking.findViewById<RecyclerView>(R.id.rv_ranking).adapter?.itemCount ?: 0 > 0 }
        // After finishing, the ranking must report this operator in second place.
        assertTrue(texts(ranking).contains("Você está em 2º lugar"))
        // btn_new leads back to the LP operator's home.
        ranking.findViewById<Button>(R.id.btn_new).performClick()
        assertTrue(next(ranking) is LpOperatorHomeActivity)
    }

    @Test
    fun anOrderFinalizedMeanwhileIsNotFinalizedAgain() {
        val screen = stacking()
        rows(screen.findViewById(R.id.recycler_view_lp_operator_stacking)).forEach { it.findViewById<View>(R.id.checkbox).performClick() }
        // The stub marks the order finished after the ticks but before finalize, so the finish
        // request is refused.
        stub.find("orders", 5301)!!.addProperty("finished", true)

        screen.findViewById<Button>(R.id.finalize_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.tvConfirm).performClick()
        // Either the on-screen error text or the same text as a toast counts as the refusal.
        waitFor("the refusal") { texts(screen).contains(screen.getString(R.string.error_finish_order)) || lastToast() == screen.getString(R.string.error_finish_order) }
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    /**
     * Wraps Robolectric's shadowOf, which this file does not import.
     */
    private fun shadowOf(a: android.app.Activity) = org.robolectric.Shadows.shadowOf(a)
}
