/*
 * Exercises the checklist assembly screen reached through assembling(login, refusedRow). The
 * scenarios cover ticking product rows and finishing, a returned order, the menu's
 * save-and-logout, supervisor login from the menu, the calculator, and a refusal pushed from a
 * second device. products() waits until the list adapter exists before any row is read. check and
 * finish wrap the row tick and the two-step finish: the button must be visible, then the positive
 * dialog answer is clicked. Outcomes are read from the next started activity, the last toast,
 * histories() and the stub order record.
 */
package br.com.galtedor.ui.assembler.assemblerProducts

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.AssemblerBase
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity
import br.com.galtedor.ui.login.LoginActivity
import br.com.galtedor.ui.supervisor.supervisorHome.SupervisorHomeActivity
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_assembler_products.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AssemblerProductsActivityTest : AssemblerBase() {

    /**
     * refusedRow is handed straight to assembling; the returned-order test passes 1 and every
     * other test leaves it null.
     */
    private fun products(login: String, refusedRow: Int? = null): AssemblerProductsActivity {
        val screen = assembling(login, refusedRow) as AssemblerProductsActivity
        waitFor("the products") { screen.rv_list_products.adapter != null }
        return screen
    }

    private fun check(screen: AssemblerProductsActivity, row: Int) =
        rows(screen.rv_list_products)[row].findViewById<View>(R.id.checkbox_list_products_order_in_list).performClick()

    private fun finish(screen: AssemblerProductsActivity) {
        // Checking visibility first makes finish fail at once when the screen has not yet allowed
        // finishing, rather than clicking a hidden button.
        assertEquals(View.VISIBLE, screen.btn_list_products_finish.visibility)
        screen.btn_list_products_finish.performClick()
        waitForDialog("the finish question", R.id.btn_dialog_positive).findViewById<Button>(R.id.btn_dialog_positive).performClick()
    }

    @Test
    fun picksEachProductAndFinishes() {
        val screen = products("montador2003")
        // Order 2203 carries the note shown here and four product rows.
        assertEquals("Fragil: cuidado", screen.txt_order_note.text.toString())
        assertEquals(4, rows(screen.rv_list_products).size)

        (0..2).forEach { check(screen, it) }
        // With three of the four rows ticked, finish stays hidden; it is expected to show only
        // after the more-products notice from row 0 is acknowledged.
        assertEquals(View.GONE, screen.btn_list_products_finish.visibility)
        rows(screen.rv_list_products)[0].findViewById<View>(R.id.btn_more_products_order_in_list).performClick()
        waitForDialog("the more-products notice", R.id.text_collect).findViewById<Button>(R.id.ok).performClick()
        finish(screen)

        assertTrue(next(screen) is AssemblerHomeActivity)
        assertEquals("Montagem concluída", lastToast())
        // Finishing leaves history entries 11 then 12 on order 2203, marks it finished in the stub
        // and returns to home with the completion toast.
        assertEquals(listOf(11, 12), histories(2203))
        assertTrue(stub.find("orders", 2203)!!.get("finished").asBoolean)
    }

    @Test
    fun aReturnedOrderAsksToConfirmTheProductsTheCheckerRefused() {
        val screen = products("montador2006", refusedRow = 1)

        // In the returned order, ticking row 0 raises a product-approved dialog that is dismissed
        // with its no button, and row 1 is then ticked before finishing.
        check(screen, 0)
        assertEquals("Produto aprovado", waitForDialog("the confirmation", R.id.success).findViewById<TextView>(R.id.title).text.toString())
        dialog().findViewById<Button>(R.id.no).performClick()
        check(screen, 1)
        finish(screen)

        assertTrue(next(screen) is AssemblerHomeActivity)
        // The histories are read from order 2207, although the scenario logs in as montador2006.
        assertEquals(listOf(16, 17), histories(2207))
    }

    @Test
    fun theMenuSavesTheProgressAndLogsOut() {
        val screen = products("montador2003")
        check(screen, 0)

        // Logging out from the menu stores each row's check in the stub: only row 0, the ticked
        // one, is true, and a JSON null check counts as false.
        shadowOf(screen).clickMenuItem(R.id.menu_logout)

        assertTrue(next(screen) is LoginActivity)
        val saved = stub.find("orders", 2203)!!.getAsJsonArray("products").map { it.asJsonObject.get("check").let { c -> !c.isJsonNull && c.asBoolean } }
        assertEquals(listOf(true, false, false, false), saved)
        // isLogoff is put back to false on the shared ApplicationSingleton so this logout's state
        // does not carry into later tests.
        ApplicationSingleton.isLogoff = false
    }

    @Test
    fun onlyASupervisorLogsInFromTheMenu() {
        val screen = products("montador2003")

        // The assembler login is tried first and must get the no-permission toast; the supervisor
        // login second is the one that opens SupervisorHomeActivity. Each round waits for the
        // loading view to hide before checking.
        listOf("montador2001" to "senha2001", "supervisora2008" to "senha2008").forEach { (login, password) ->
            shadowOf(screen).clickMenuItem(R.id.menu_change_order)
            val dialog = waitForDialog("the supervisor login", R.id.tv_edit_login_pallet)
            dialog.findViewById<EditText>(R.id.tv_edit_login_pallet).setText(login)
            dialog.findViewById<EditText>(R.id.tv_edit_login_password).setText(password)
            dialog.findViewById<Button>(R.id.btn_login).performClick()
            waitFor("the answer") { screen.loading.visibility == View.GONE }
            if (login == "montador2001") assertEquals("Você não tem permissão de acesso", lastToast())
        }

        assertTrue(next(screen) is SupervisorHomeActivity)
        assertEquals("supervisora2008", ApplicationSingleton.supervisor!!.login)
    }

    @Test
    fun theCalculatorOpensOverTheList() {
        val screen = products("montador2003")

        screen.bt_calculator.performClick()

        // The calculator is looked up as a fragment tagged calc_dialog on the screen's
        // supportFragmentManager.
        waitFor("the calculator") { screen.supportFragmentManager.findFragmentByTag("calc_dialog") != null }
    }

    @Test
    fun aRefusalFromTheCheckerPausesTheAssemblingAndKeepsItsProgress() {
        val home = home("montador2003")
        listen(home)
        // The screen is reached from home with listen attached first, so that the refusal sent
        // below can reach the running screen.
        val screen = startAssembling(openOrder(home)) as AssemblerProductsActivity
        waitFor("the products") { screen.rv_list_products.adapter != null }
        check(screen, 0)

        // A second device posts a refuse for order 2203 through the stub's HTTP API and must get
        // status 200; the body names history type 15 and one error on sorted product 20060.
        assertEquals(200, otherDevice("bruno", "bruno123", "POST", "/api/v1/orders/2203/refuse",
            "{\"order_history\":{\"order_id\":2203,\"history_type_id\":15,\"order_errors\":[{\"sorted_order_product_id\":20060,\"error_type_id\":2,\"quantity\":1}]}}"))

        waitForDialog("the paused notice", R.id.iv_paused).findViewById<Button>(R.id.btn_ok).performClick()
        assertTrue(next(home) is AssemblerHomeActivity)
        // After the paused notice returns to home, the tick on product 0 is still stored in the
        // stub.
        assertTrue(stub.find("orders", 2203)!!.getAsJsonArray("products")[0].asJsonObject.get("check").asBoolean)
    }
}
