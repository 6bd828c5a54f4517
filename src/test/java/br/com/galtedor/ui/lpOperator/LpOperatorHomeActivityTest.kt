/*
 * Exercises the LP operator's order list: taking an order and giving it a token, refusing an order
 * held by another operator or a token in use, and searching plus a live reload. home() logs in as
 * lp53 and waits only until the adapter is set. typeToken passes through two dialogs in order,
 * text entry and then a confirmation echoing "Token: <token>", and each is confirmed by
 * btn_et_confirm. Results are checked on the stub order's user_id and token fields.
 */
package br.com.galtedor.ui.lpOperator

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.lpOperator.lpOperatorHome.LpOperatorHomeActivity
import br.com.galtedor.ui.lpOperator.lpOperatorStacking.LpOperatorStackingActivity
import br.com.galtedor.utils.ApplicationSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class LpOperatorHomeActivityTest : AppTest() {

    private fun home(): LpOperatorHomeActivity {
        val home = next(typeLogin("lp53", "lp53123")) as LpOperatorHomeActivity
        waitFor("the orders") { home.findViewById<RecyclerView>(R.id.rv_lp_operator_home).adapter != null }
        return home
    }

    private fun tap(home: LpOperatorHomeActivity, code: String) =
        rows(home.findViewById(R.id.rv_lp_operator_home)).first { texts(it).contains(code) }.performClick()

    private fun typeToken(token: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_et_text_field).setText(token)
        dialog.findViewById<Button>(R.id.btn_et_confirm).performClick()
        // The confirmation is a new dialog, so the latest dialog is fetched again after the first
        // confirm.
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Token: $token", confirm.findViewById<TextView>(R.id.message).text.toString())
        confirm.findViewById<Button>(R.id.btn_et_confirm).performClick()
    }

    @Test
    fun takesAnOrderAndGivesItAToken() {
        val home = home()
        assertEquals(3, rows(home.findViewById(R.id.rv_lp_operator_home)).size)
        tap(home, "PD5301")
        waitFor("the token dialog") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.edt_et_text_field) != null }
        // Taking the order shows a toast before the token dialog opens.
        assertEquals(home.getString(R.string.order_associate_user), lastToast())

        typeToken("TK5301")
        val stacking = next(home) as LpOperatorStackingActivity
        assertEquals("TK5301", stacking.findViewById<TextView>(R.id.token_text).text.toString())
        // After the token is confirmed, the stub order holds user 5003 and the typed token.
        assertEquals(5003, stub.find("orders", 5301)!!.get("user_id").asInt)
        assertEquals("TK5301", stub.find("orders", 5301)!!.get("token").asString)
    }

    @Test
    fun anOrderTakenByAnotherOperatorOrATokenInUseIsRefused() {
        val home = home()
        tap(home, "PD5303")
        waitFor("the list in use dialog") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textDialog) != null }
        // PD5303 stays with user 5004; the tap only opens the in-use dialog.
        assertEquals(5004, stub.find("orders", 5303)!!.get("user_id").asInt)

        tap(home, "PD5301")
        waitFor("the token dialog") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.edt_et_text_field) != null }
        // The token T5302 is refused as in use, and ApplicationSingleton.order is left null.
        typeToken("T5302")
        waitFor("the refusal") { lastToast() == home.getString(R.string.token_in_use_uppercase) }
        assertEquals(null, ApplicationSingleton.order)
    }

    @Test
    fun searchesByVehicleAndReloadsWhenAnotherOperatorTakesAnOrder() {
        val home = home()
        home.findViewById<EditText>(R.id.edt_search_et_search_field).setText("bitrem")
        // On this screen the search only runs after btn_search is clicked.
        home.findViewById<android.view.View>(R.id.btn_search).performClick()
        waitFor("the search") { rows(home.findViewById(R.id.rv_lp_operator_home)).size == 1 }
        assertTrue(texts(rows(home.findViewById(R.id.rv_lp_operator_home))[0]).contains("PD5302"))

        home.findViewById<android.view.View>(R.id.iv_close_search).performClick()
        waitFor("the whole list") { rows(home.findViewById(R.id.rv_lp_operator_home)).size == 3 }
        // The list reloads only on the LayerPickOrders subscription for company galtedor, so the
        // other device acts only after that subscription exists.
        waitFor("the subscription") { stub.subscribed("LayerPickOrders", "company" to "galtedor") }
        // Another device logs in as lp54 and ends order 5303, expecting status 201. The list then
        // shrinks from 3 rows to 2 without any action on this screen.
        assertEquals(201, otherDevice("lp54", "lp54123", "POST", "/api/v1/order/end",
            "{\"order_history\":{\"order_id\":5303,\"history_type_id\":25}}"))
        waitFor("the list reloaded") { rows(home.findViewById(R.id.rv_lp_operator_home)).size == 2 }
    }
}
