/*
 * Checks the ranking screens for the stacker empilhador55. The menu opens the ranking list when
 * user 5005's setup enables it and has no ranking item when it is disabled. showFinishRanking
 * opens FinishingRankingActivity with a title and a formatted duration, and its button goes to the
 * home named by the key.
 */
package br.com.galtedor.ui.ranking

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.base.BaseActivity
import br.com.galtedor.ui.ranking.finishingRanking.FinishingRankingActivity
import br.com.galtedor.ui.ranking.rankingHome.RankingHomeActivity
import br.com.galtedor.ui.stacker.stackerHome.StackerHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RankingHomeActivityTest : AppTest() {

    @Test
    fun opensTheRankingOfTheRoleFromTheMenuWhenTheSetupEnablesIt() {
        val home = next(typeLogin("empilhador55", "empilhador55123")) as StackerHomeActivity
        shadowOf(home).clickMenuItem(R.id.menu_action_ranking)
        val ranking = next(home) as RankingHomeActivity
        waitFor("the ranking") { ranking.findViewById<RecyclerView>(R.id.rv_ranking).adapter?.itemCount ?: 0 > 0 }

        val rows = rows(ranking.findViewById(R.id.rv_ranking)).map { texts(it) }
        // The first row must show Bia with 60; the second row must show Eva with 20 and 1.
        assertTrue(rows[0].contains("Bia Empilhadora") && rows[0].contains("60"))
        assertTrue(rows[1].contains("Eva Empilhadora") && rows[1].contains("20") && rows[1].contains("1"))
        assertTrue(texts(ranking).contains("Você está em 2º lugar"))
        // btn_new is hidden when the ranking is opened from the menu; after stacking it is clicked
        // to go home.
        assertEquals(View.GONE, ranking.findViewById<Button>(R.id.btn_new).visibility)
    }

    @Test
    fun theMenuHasNoRankingWhenTheSetupDisablesIt() {
        // The first setup of user 5005 gets ranking=false before the login, so the user that the
        // login returns carries it.
        stub.list("users").map { it.asJsonObject }.first { it.get("user_id").asInt == 5005 }
            .getAsJsonArray("setups")[0].asJsonObject.addProperty("ranking", false)
        val home = next(typeLogin("empilhador55", "empilhador55123")) as StackerHomeActivity
        // A RoboMenu is filled by calling the two menu callbacks directly. A null item means the
        // ranking entry is absent after both have run.
        val menu = org.robolectric.fakes.RoboMenu(home)
        home.onCreateOptionsMenu(menu)
        home.onPrepareOptionsMenu(menu)
        assertNull(menu.findItem(R.id.menu_action_ranking))
    }

    @Test
    fun theFinishingRankingShowsTheMeasuredTimeAndGoesBackToTheAssemblerHome() {
        val home = next(typeLogin("empilhador55", "empilhador55123")) as BaseActivity
        // as an assembler's screen opens it when he ends an order (AssemblerProductsBarcodeActivity)
        home.showFinishRanking(home, 95000L, "assembler_home", "Pedido montado", false)
        val finishing = next(home) as FinishingRankingActivity

        assertEquals("Pedido montado", finishing.findViewById<TextView>(R.id.title_ranking).text.toString())
        assertEquals("01:35", finishing.findViewById<TextView>(R.id.measure_label_header).text.toString())
        // The second header reads "Caixas por hora" only once the ranking has loaded, so the
        // button is clicked after that.
        waitFor("the ranking") { finishing.findViewById<TextView>(R.id.header_second_stat).text.toString() == "Caixas por hora" }
        finishing.findViewById<Button>(R.id.button).performClick()
        assertEquals("br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity",
            shadowOf(finishing).nextStartedActivity.component!!.className)
    }
}
