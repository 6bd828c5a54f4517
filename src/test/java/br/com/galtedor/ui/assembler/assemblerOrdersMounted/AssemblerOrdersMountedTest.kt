/*
 * Checks the assembler's statistics screen of mounted orders. Each test opens it over a logged-in
 * home with an explicit intent, waits for its loading view to disappear, and then reads one of
 * three things: the counters, the toast for an empty result, or, for a screen closed before the
 * reply, the loading view still showing.
 */
package br.com.galtedor.ui.assembler.assemblerOrdersMounted

import android.content.Intent
import android.view.View
import br.com.galtedor.ui.assembler.AssemblerBase
import kotlinx.android.synthetic.main.activity_assembler_orders_mounted.*
import org.junit.Assert.assertEquals
import org.junit.Test

class AssemblerOrdersMountedTest : AssemblerBase() {

    /** Started through its key ("assembler_orders_mounted") from the home, as mStartActivity does. */
    private fun mounted(login: String): AssemblerOrdersMounted {
        val home = home(login)
        val screen = start(AssemblerOrdersMounted::class.java, Intent(home, AssemblerOrdersMounted::class.java))
        // The loading view turning GONE is taken as the sign that the figures were applied;
        // reading the counters earlier would see the layout's initial texts.
        waitFor("the statistics") { screen.loading.visibility == View.GONE }
        return screen
    }

    @Test
    fun showsTheOrdersIMountedByKind() {
        val screen = mounted("montador2003")

        assertEquals(listOf("1", "0", "0", "0", "2", "1"),
            listOf(screen.qtd_container, screen.qtd_locker, screen.qtd_mixed, screen.qtd_double_lp, screen.qtd_total, screen.qtd_errors).map { it.text.toString() })
        assertEquals("1", screen.position.text.toString())
        assertEquals(View.VISIBLE, screen.trophy_gif.visibility)
    }

    @Test
    fun withNothingMountedSaysSo() {
        mounted("montador2001")

        assertEquals("Nenhum pedido encontrado", lastToast())
    }

    @Test
    fun aClosedScreenIsNotUpdatedByTheFiguresItAskedFor() {
        val home = home("montador2003")
        val screen = closedBeforeTheAnswer(AssemblerOrdersMounted::class.java, Intent(home, AssemblerOrdersMounted::class.java))
        // The loading view is still VISIBLE after settle, so the late reply did not touch the
        // destroyed screen.
        assertEquals(View.VISIBLE, screen.loading.visibility)
    }
}
