/*
 * Drives the assembler home screen through Robolectric against the stubbed backend, with one
 * scenario per test. The scenarios cover listing and refreshing orders, the queue invitation,
 * attaching a typed or scanned token, opening an order directly or into quarantine, refused orders
 * and an office token change. Each test starts from home(login), and the login decides which stub
 * orders appear. It then clicks rows found with rows, answers dialogs reached with waitForDialog,
 * and asserts on the next started activity, the stub records and ApplicationSingleton. Stub
 * changes made before pullToRefresh, or after listen, are what the screen is expected to pick up.
 */
package br.com.galtedor.ui.assembler.assemblerHome

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.AssemblerBase
import br.com.galtedor.ui.assembler.assemblerBuildOrder.AssemblerBuildOrderActivity
import br.com.galtedor.ui.assembler.assemblerQuarantine.AssemblerQuarantineActivity
import br.com.galtedor.utils.ApplicationSingleton
import com.google.zxing.integration.android.IntentIntegrator
import kotlinx.android.synthetic.main.activity_assembler_home_new.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.backend.officeChangesToken
import stubs.backend.officeReassignsOrder

class AssemblerHomeActivityTest : AssemblerBase() {

    /**
     * Reads the stall_name text of each row in adapter order, so a list can be compared as codes
     * such as P2201.
     */
    private fun codes(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.stall_name).text.toString() }

    @Test
    fun listsMyOrdersRefreshesAndListensForChanges() {
        val home = home("montador2001")

        // Login montador2001 sees exactly two orders.
        assertEquals(listOf("P2201", "P2202"), codes(home.recyclerView_list_avaible))
        // The second row shows its ll_refused_transparent overlay, while fragment_no_click_list
        // stays hidden here, unlike the montador2006 case below where it is visible.
        assertEquals(View.VISIBLE, rows(home.recyclerView_list_avaible)[1].findViewById<View>(R.id.ll_refused_transparent).visibility)
        assertEquals(View.GONE, home.fragment_no_click_list.visibility)

        // Marking order 2202 finished in the stub before the swipe is what drops the adapter count
        // from two to one.
        stub.find("orders", 2202)!!.addProperty("finished", true)
        pullToRefresh(home.assembler_home_swipe)
        waitFor("the refreshed list") { home.recyclerView_list_avaible.adapter!!.itemCount == 1 }

        // The listener is attached before the stub reassigns order 2210 to user 2001, so the open
        // screen gets the change and ends with P2201 and P2210.
        listen(home)
        stub.officeReassignsOrder(2210, 2001)
        waitFor("the order handed over") { home.recyclerView_list_avaible.adapter!!.itemCount == 2 }
        assertEquals(listOf("P2201", "P2210"), codes(home.recyclerView_list_avaible))
    }

    @Test
    fun withoutOrdersShowsTheQueueInvitation() {
        val home = home("montador2002")

        assertEquals(View.VISIBLE, home.layout_image_request_queue.visibility)
        assertEquals(View.GONE, home.layout_list_orders_avaible_refused.visibility)
    }

    @Test
    fun typedTokenIsAttachedAndTheOrderOpens() {
        val home = home("montador2001")
        // Order 2201 has no token, so clicking it opens the et_token entry dialog rather than the
        // direct-open dialog seen with montador2003.
        rows(home.recyclerView_list_avaible)[0].findViewById<View>(R.id.card_item_list_order).performClick()
        val tokenDialog = waitForDialog("the token dialog", R.id.et_token)
        tokenDialog.findViewById<EditText>(R.id.et_token).setText("T9001")
        tokenDialog.findViewById<Button>(R.id.btn_confirm).performClick()
        val confirm = waitForDialog("the confirmation", R.id.btn_decline)
        // The confirmation echoes the typed value behind a "Token: " prefix before anything is
        // confirmed.
        assertEquals("Token: T9001", confirm.findViewById<TextView>(R.id.text).text.toString())
        confirm.findViewById<Button>(R.id.btn_confirm).performClick()

        // Confirming both dialogs opens the build order screen, writes T9001 onto order 2201 in
        // the stub and onto ApplicationSingleton.order, so later screens read the same token.
        assertTrue(next(home) is AssemblerBuildOrderActivity)
        assertEquals("T9001", stub.find("orders", 2201)!!.get("token").asString)
        assertEquals("T9001", ApplicationSingleton.order!!.token)
    }

    @Test
    fun scannedTokenComesBackFromTheScannerAndATokenInUseIsRefused() {
        val home = home("montador2001")
        // Camera permission is granted up front so the scan path is not held at a permission
        // prompt.
        shadowOf(home.application).grantPermissions(android.Manifest.permission.CAMERA)
        rows(home.recyclerView_list_avaible)[0].findViewById<View>(R.id.card_item_list_order).performClick()
        val tokenField = waitForDialog("the token dialog", R.id.et_token).findViewById<EditText>(R.id.et_token)
        val now = SystemClock.uptimeMillis()
        // A lone ACTION_UP at x equal to the field's right coordinate touches the field's end, and
        // this is the gesture the assertion below expects to start the scanner for a result.
        tokenField.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, tokenField.right.toFloat(), 0f, 0))

        val scan = shadowOf(home).nextStartedActivityForResult
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode)
        // The scanner's answer is fed back with the IntentIntegrator request code and a
        // SCAN_RESULT extra of T2202, which the confirmation then displays.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "T2202"))
        val confirm = waitForDialog("the confirmation", R.id.btn_decline)
        assertEquals("Token: T2202", confirm.findViewById<TextView>(R.id.text).text.toString())
        confirm.findViewById<Button>(R.id.btn_confirm).performClick()

        // T2202 is a token already in use in the stub data, so confirming it yields the TOKEN EM
        // USO toast and order 2201 keeps a JSON null token.
        waitFor("the refusal") { lastToast() == "TOKEN EM USO" }
        assertTrue(stub.find("orders", 2201)!!.get("token").isJsonNull)
    }

    @Test
    fun anOrderWithATokenOpensDirectly() {
        val home = home("montador2003")
        rows(home.recyclerView_list_avaible)[0].findViewById<View>(R.id.card_item_list_order).performClick()
        // Order 2203 already carries token T2203, so the dialog shows that token and the pallet
        // type instead of asking for one.
        val mount = waitForDialog("the order's token", R.id.tv_order_token)
        assertEquals("T2203", mount.findViewById<TextView>(R.id.tv_order_token).text.toString())
        assertEquals("PALETE FECHADO", mount.findViewById<TextView>(R.id.tv_order_palletType).text.toString())
        mount.findViewById<Button>(R.id.btn_confirm).performClick()

        assertTrue(next(home) is AssemblerBuildOrderActivity)
        assertEquals(2203, ApplicationSingleton.order!!.id)
    }

    @Test
    fun anOrderWithATokenAndNoPalletTypeOpensToo() {
        // Removing pallet_type from the stub record before login covers the absent-field case: the
        // dialog still opens, with an empty pallet type text.
        stub.find("orders", 2203)!!.remove("pallet_type")
        val home = home("montador2003")
        rows(home.recyclerView_list_avaible)[0].findViewById<View>(R.id.card_item_list_order).performClick()
        val mount = waitForDialog("the order's token", R.id.tv_order_token)
        assertEquals("", mount.findViewById<TextView>(R.id.tv_order_palletType).text.toString())
    }

    @Test
    fun aQuarantinedOrderOpensTheQuarantine() {
        // The first order for montador2007 goes through the same token dialog, but confirming it
        // opens the quarantine screen instead of the build order screen.
        val home = home("montador2007")
        rows(home.recyclerView_list_avaible)[0].findViewById<View>(R.id.card_item_list_order).performClick()
        waitForDialog("the order's token", R.id.tv_order_token).findViewById<Button>(R.id.btn_confirm).performClick()

        assertTrue(next(home) is AssemblerQuarantineActivity)
    }

    @Test
    fun aRefusedOrderWaitingForValidationShowsItsProducts() {
        val home = home("montador2006")
        val refused = rows(home.recyclerView_list_refused)
        // Login montador2006 has two refused orders, labelled as awaiting release and as returned;
        // with refused orders present, the no-click overlay is visible.
        assertEquals(2, refused.size)
        assertEquals("AGUARDANDO\nLIBERAÇÃO", refused[0].findViewById<TextView>(R.id.icon_current_order_label).text.toString())
        assertEquals("DEVOLVIDO", refused[1].findViewById<TextView>(R.id.icon_current_order_label).text.toString())
        assertEquals(View.VISIBLE, home.fragment_no_click_list.visibility)

        refused[0].findViewById<View>(R.id.card_item_list_order_refused).performClick()
        val info = waitForDialog("the products", R.id.recyclerView_list_products)
        val products = rows(info.findViewById(R.id.recyclerView_list_products))
        assertEquals(listOf("ARROZ TIPO 1 5KG", "FEIJAO CARIOCA 1KG", "MACARRAO ESPAGUETE 500G"),
            products.map { it.findViewById<TextView>(R.id.tv_current_name_order_in_list).text.toString() })
        // Only the third product's not-found title is asserted visible; rows 0 and 1 are not
        // checked.
        assertEquals(View.VISIBLE, products[2].findViewById<View>(R.id.assemblerHomeNotFoundTitle).visibility)

        // Clearing waiting_validation on order 2206 and refreshing must close the products dialog
        // that is still open.
        stub.find("orders", 2206)!!.addProperty("waiting_validation", false)
        pullToRefresh(home.assembler_home_swipe)
        waitFor("the dialog to close once nothing waits") { !info.isShowing }
    }

    @Test
    fun aNewTokenFromTheOfficeSendsTheUserBackHome() {
        val home = home("montador2003")
        listen(home)
        // An office token change on order 2203 while the screen listens shows the change notice,
        // and acknowledging it starts a fresh AssemblerHomeActivity.
        stub.officeChangesToken(2203, "T7777")

        val changed = waitForDialog("the token-changed notice", R.id.iv_change_token)
        changed.findViewById<Button>(R.id.btn_ok).performClick()
        assertTrue(next(home) is AssemblerHomeActivity)
    }
}
