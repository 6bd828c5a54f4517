/*
 * Covers the barcode-driven assembly for login montador2005, where products appear one at a time
 * and each is confirmed by a scanned code. scan types a code into tv_result_barcode and fires the
 * done editor action, so the screen handles it as submitted input. The local next presses btn_next
 * and waits for the given product name. A full run goes scan, next, scan, next, scan, then a list
 * of all products, and finally a yes answer that opens the ranking screen.
 */
package br.com.galtedor.ui.assembler.assemblerProducts

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.AssemblerBase
import br.com.galtedor.ui.assembler.assemblerProducts.assemblerProductsBarcodeScan.AssemblerProductsBarcodeActivity
import br.com.galtedor.ui.ranking.finishingRanking.FinishingRankingActivity
import br.com.galtedor.ui.supervisor.supervisorHome.SupervisorHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AssemblerProductsBarcodeActivityTest : AssemblerBase() {

    private fun text(screen: AssemblerProductsBarcodeActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun scan(screen: AssemblerProductsBarcodeActivity, code: String) {
        val field = screen.findViewById<EditText>(R.id.tv_result_barcode)
        field.setText(code)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * The product card turning visible is taken as the sign that the first product is loaded.
     */
    private fun barcodeScreen(): AssemblerProductsBarcodeActivity {
        val screen = assembling("montador2005") as AssemblerProductsBarcodeActivity
        waitFor("the first product") { screen.findViewById<View>(R.id.linear_card_transaction).visibility == View.VISIBLE }
        return screen
    }

    /**
     * Overloads AssemblerBase's next(activity) with a name argument: it moves to the next product
     * on the same screen, not to another activity.
     */
    private fun next(screen: AssemblerProductsBarcodeActivity, name: String) {
        screen.findViewById<Button>(R.id.btn_next).performClick()
        waitFor("the product $name") { text(screen, R.id.current_name) == name }
    }

    @Test
    fun scansProductByProductReviewsAndFinishesOnTheRanking() {
        val screen = barcodeScreen()
        assertEquals("CAFE TORRADO 500G", text(screen, R.id.current_name))

        scan(screen, "7891000000059")
        // The percentage reads 50% after the first product's scan and 100% after the second one.
        assertEquals("50%", text(screen, R.id.tv_percentage))
        next(screen, "MACARRAO ESPAGUETE 500G")
        scan(screen, "7891000000066")
        assertEquals("100%", text(screen, R.id.tv_percentage))
        next(screen, "FEIJAO CARIOCA 1KG")
        scan(screen, "7891000000028")
        // After the third product's scan, pressing next has no product left, so the list of all
        // three products appears instead.
        screen.findViewById<Button>(R.id.btn_next).performClick()

        waitFor("the review") { screen.findViewById<View>(R.id.view_recycler_view_product_list).visibility == View.VISIBLE }
        assertEquals(3, rows(screen.findViewById<RecyclerView>(R.id.rv_list_products)).size)
        screen.findViewById<Button>(R.id.button_confirm).performClick()
        waitForDialog("the finish question", R.id.button_yes).findViewById<Button>(R.id.button_yes).performClick()

        assertTrue(next(screen) is FinishingRankingActivity)
        // Confirming and answering yes opens FinishingRankingActivity and marks order 2205
        // finished in the stub.
        assertTrue(stub.find("orders", 2205)!!.get("finished").asBoolean)
    }

    @Test
    fun aCodeOfAnotherProductIsNotTaken() {
        val screen = barcodeScreen()

        // 7891000000066 is the code accepted for the second product, so giving it to the first is
        // rejected: an error toast appears, the scan area stays and next stays hidden.
        scan(screen, "7891000000066")

        assertEquals("Código incorreto para este produto", lastToast())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_barcode_scan).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_next).visibility)
    }

    @Test
    fun aSupervisorLogsInFromTheMenu() {
        val screen = barcodeScreen()

        shadowOf(screen).clickMenuItem(R.id.action_supervisor_login)
        val dialog = waitForDialog("the supervisor login", R.id.et_username_supervisor)
        dialog.findViewById<EditText>(R.id.et_username_supervisor).setText("supervisora2008")
        dialog.findViewById<EditText>(R.id.et_password_supervisor).setText("senha2008")
        dialog.findViewById<Button>(R.id.button_confirm).performClick()

        assertTrue(next(screen) is SupervisorHomeActivity)
    }
}
