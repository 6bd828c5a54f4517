package br.com.galtedor.ui.assembler

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.galtedor.AppTest
import br.com.galtedor.R
import br.com.galtedor.ui.assembler.assemblerBuildOrder.AssemblerBuildOrderActivity
import br.com.galtedor.services.EasyService
import br.com.galtedor.ui.assembler.assemblerHome.AssemblerHomeActivity
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_assembler_home_new.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the assembler's tests share: the assembler's home after login, rows, dialogs and the UserOrders socket. */
abstract class AssemblerBase : AppTest() {

    /** Logs in as one of the assembler area's users (password "senha" + user id) and waits for his orders. */
    fun home(login: String): AssemblerHomeActivity {
        // Cleared again here, since one test may log in more than once.
        ApplicationSingleton.order = null
        // The password is "senha" plus the login's last four characters, so login "user1234" gives
        // "senha1234".
        val home = next(typeLogin(login, "senha" + login.takeLast(4))) as AssemblerHomeActivity
        waitFor("the orders of $login") { home.loading.visibility != View.VISIBLE }
        return home
    }

    /** Taps the order (the first regular one, or the refused row given), confirms its token and waits for its products. */
    fun openOrder(home: AssemblerHomeActivity, refusedRow: Int? = null): AssemblerBuildOrderActivity {
        if (refusedRow == null) rows(home.recyclerView_list_avaible)[0].findViewById<View>(R.id.card_item_list_order).performClick()
        else rows(home.recyclerView_list_refused)[refusedRow].findViewById<View>(R.id.card_item_list_order_refused).performClick()
        waitForDialog("the order's token", R.id.tv_order_token).findViewById<Button>(R.id.btn_confirm).performClick()
        val build = next(home) as AssemblerBuildOrderActivity
        waitFor("the order's products") { build.findViewById<RecyclerView>(R.id.rv_list_products_assembler).adapter != null }
        return build
    }

    /** Taps "start" on the order's preview: the screen the order is assembled on. */
    fun startAssembling(build: AssemblerBuildOrderActivity): Activity {
        build.findViewById<Button>(R.id.assemble_order_start).performClick()
        return next(build)
    }

    /** Logs in, opens the user's first order and starts it. */
    fun assembling(login: String, refusedRow: Int? = null): Activity = startAssembling(openOrder(home(login), refusedRow))

    fun histories(orderId: Int) = stub.find("orders", orderId)!!.getAsJsonArray("histories").map { it.asJsonObject.get("history_type_id").asInt }

    /** Pulls the list down, as the user does to refresh it. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) {
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // by reflection. Only onRefresh runs, and the spinner is not shown.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun waitForDialog(what: String, layoutView: Int): Dialog {
        // The latest dialog must be showing and must hold the given view, so an older dialog still
        // on screen is not taken for it.
        waitFor(what) { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(layoutView) != null } == true }
        return dialog()
    }

    /** Runs the service the home started (the websocket listener) and waits until it listens on UserOrders. */
    fun listen(home: AssemblerHomeActivity) {
        // a service left running by an earlier test of this class keeps the home from starting it again
        val started = shadowOf(home.application).nextStartedService ?: Intent(home, EasyService::class.java)
        require(started.component!!.className == EasyService::class.java.name)
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(EasyService::class.java, started).create().startCommand(0, 1)
        waitFor("the UserOrders subscription") { stub.subscribed("UserOrders", "user_id" to ApplicationSingleton.user!!.user_id) }
    }

    /** The task's top activity as the system reports it (ActivityManager.getRunningTasks). */
    fun onTop(activity: Activity) {
        val manager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Replaces the whole task list with one task whose top is this activity.
        shadowOf(manager).setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = activity.componentName }))
    }
}
