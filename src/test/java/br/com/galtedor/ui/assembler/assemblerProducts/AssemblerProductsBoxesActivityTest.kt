/*
 * Tests the box-picking variant of assembly for login montador2004. Ticking every box row shows
 * the finish button, and the confirm answer finishes on the ranking home screen with a toast and
 * history entries. boxes() waits for the rv_boxes adapter before any row is read. The menu test
 * signs a supervisor in through this screen's own dialog ids, which differ from those on the other
 * assembly screens.
 */
package br.com.galtedor.ui.assembler.assemblerProducts

import android.view.View
import android.widget.Button
import android.widget.EditText
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.AssemblerBase
import br.com.galtedor.ui.ranking.rankingHome.RankingHomeActivity
import br.com.galtedor.ui.supervisor.supervisorHome.SupervisorHomeActivity
import kotlinx.android.synthetic.main.activity_assembler_boxes.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AssemblerProductsBoxesActivityTest : AssemblerBase() {

    private fun boxes(): AssemblerProductsBoxesActivity {
        val screen = assembling("montador2004") as AssemblerProductsBoxesActivity
        waitFor("the boxes") { screen.rv_boxes.adapter != null }
        return screen
    }

    @Test
    fun picksEachBoxAndFinishesOnTheRanking() {
        val screen = boxes()
        // The header shows the order's token, T2204.
        assertEquals("T2204", screen.box_txt_order_token.text.toString())

        (0..1).forEach { rows(screen.rv_boxes)[it].findViewById<View>(R.id.list_products_box_checkbox).performClick() }
        assertEquals(View.VISIBLE, screen.btn_list_products_finish_box.visibility)
        screen.btn_list_products_finish_box.performClick()
        waitForDialog("the finish question", R.id.confirm).findViewById<Button>(R.id.confirm).performClick()

        // Unlike the checklist screen, this one ends on RankingHomeActivity while recording the
        // same history entries, 11 and 12.
        assertTrue(next(screen) is RankingHomeActivity)
        assertEquals("Montagem concluída", lastToast())
        assertEquals(listOf(11, 12), histories(2204))
    }

    @Test
    fun aSupervisorLogsInFromTheMenu() {
        val screen = boxes()

        shadowOf(screen).clickMenuItem(R.id.menu_supervisor)
        val dialog = waitForDialog("the supervisor login", R.id.et_user_name)
        dialog.findViewById<EditText>(R.id.et_user_name).setText("supervisora2008")
        dialog.findViewById<EditText>(R.id.et_password).setText("senha2008")
        dialog.findViewById<Button>(R.id.btn_check).performClick()

        assertTrue(next(screen) is SupervisorHomeActivity)
    }
}
