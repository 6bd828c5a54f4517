/*
 * Tests the quarantine screen that a quarantined order opens from the assembler home. quarantine()
 * logs in as montador2007 and confirms the first order's token dialog. It takes the started
 * activity as the quarantine screen and waits for its list adapter. One test accepts both
 * corrected products and finalizes. The other opens the order details from the menu.
 */
package br.com.galtedor.ui.assembler.assemblerQuarantine

import android.view.View
import android.widget.Button
import android.widget.TextView
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.AssemblerBase
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity
import kotlinx.android.synthetic.main.activity_assembler_home_new.*
import kotlinx.android.synthetic.main.activity_assembler_quarantine.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AssemblerQuarantineActivityTest : AssemblerBase() {

    private fun quarantine(): AssemblerQuarantineActivity {
        val home = home("montador2007")
        rows(home.recyclerView_list_avaible)[0].findViewById<View>(R.id.card_item_list_order).performClick()
        waitForDialog("the order's token", R.id.tv_order_token).findViewById<Button>(R.id.btn_confirm).performClick()
        // The shared next(home) returns the activity that home started, cast here to the
        // quarantine screen.
        val screen = next(home) as AssemblerQuarantineActivity
        waitFor("the products") { screen.rv_assembler_quarantine.adapter != null }
        return screen
    }

    @Test
    fun acceptsTheCorrectedProductsAndFinishes() {
        val screen = quarantine()

        // Only two products are listed, in this order, for order 2208.
        val names = rows(screen.rv_assembler_quarantine).map { it.findViewById<TextView>(R.id.list_products_check_name).text.toString() }
        assertEquals(listOf("MACARRAO ESPAGUETE 500G", "CAFE TORRADO 500G"), names)
        rows(screen.rv_assembler_quarantine)[0].findViewById<View>(R.id.list_products_check_checkbox_accept).performClick()
        rows(screen.rv_assembler_quarantine)[1].findViewById<View>(R.id.list_products_check_checkbox_accept).performClick()
        // The corrected question is awaited after both accept boxes are ticked, and confirming it
        // is what makes the finalize button visible.
        val corrected = waitForDialog("the corrected question", R.id.button_confirm)
        assertEquals("Produto corrigido?", corrected.findViewById<TextView>(R.id.title).text.toString())
        corrected.findViewById<Button>(R.id.button_confirm).performClick()

        assertEquals(View.VISIBLE, screen.finalize_button_quarantine.visibility)
        screen.finalize_button_quarantine.performClick()
        waitForDialog("the finish question", R.id.button_confirm).findViewById<Button>(R.id.button_confirm).performClick()

        assertTrue(next(screen) is AssemblerHomeActivity)
        // Finishing from quarantine records only history 12, unlike the 11-then-12 of a normal
        // assembly, and marks order 2208 finished.
        assertEquals(listOf(12), histories(2208))
        assertTrue(stub.find("orders", 2208)!!.get("finished").asBoolean)
    }

    @Test
    fun theMenuShowsTheOrdersDetails() {
        val screen = quarantine()

        shadowOf(screen).clickMenuItem(R.id.itemDetailsOrder)

        val details = waitForDialog("the order's details", R.id.rv_detail_order)
        // The details dialog shows the order's token and code and lists two detail rows.
        assertEquals("T2208", details.findViewById<TextView>(R.id.tv_token).text.toString())
        assertEquals("P2208", details.findViewById<TextView>(R.id.tv_order).text.toString())
        assertEquals(2, rows(details.findViewById(R.id.rv_detail_order)).size)
    }
}
