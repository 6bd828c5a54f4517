package br.com.galtedor.ui.checker.base

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.models.Load
import br.com.galtedor.ui.checker.checkerHome.CheckerHomeActivity
import br.com.galtedor.ui.checker.checkerOrder.CheckerOrderActivity
import br.com.galtedor.utils.ApplicationSingleton
import kotlinx.android.synthetic.main.activity_checker_load.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/* Steps shared by the checker tests (home, order, product checks, complete pallets, divergences). */

fun idleMain(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Taps a view guarded by OnSingleClickListener, which drops taps within 3 s of the clock's start or the last tap. */
fun tapView(view: View) {
    // 3100 ms clears the 3 s window by 100 ms, so the tap is never dropped.
    idleMain(3100)
    view.performClick()
}

/** The row at position of a RecyclerView, laid out as on a phone screen. */
fun rowAt(list: RecyclerView, position: Int): View {
    // Both sizes are EXACTLY, so only rows that fit a 1080x1920 screen are bound. A position
    // beyond them yields null, and the !! throws.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * The cast throws when no dialog has been shown yet.
 */
fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

/** A view of the latest dialog shown that has it (screens left behind may show dialogs of their own). */
fun <T : View> dialogView(id: Int): T? =
    ShadowDialog.getShownDialogs().reversed().filter { it.isShowing }.firstNotNullOfOrNull { it.findViewById<T>(id) }

/** Logs the checker in; the app opens his home. The app starts afresh: no release prompt shown yet. */
fun AppTest.checkerHome(login: String, password: String): CheckerHomeActivity {
    ApplicationSingleton.clearListLoadsIdDialogRelease()
    ApplicationSingleton.dialogReleaseAlreadyVisible = false
    return next(typeLogin(login, password)) as CheckerHomeActivity
}

/**
 * Logs the checker in and opens a load as its home card does (the load goes through ApplicationSingleton).
 * The home itself is left unstarted, so that it neither polls nor prompts behind the screens under test.
 */
fun AppTest.checkerLoad(login: String, password: String, loadId: Int): CheckerOrderActivity {
    checkerLogin(login, password)
    // Set before the screen starts, since the screen takes its load from ApplicationSingleton.
    ApplicationSingleton.load = Load(loadId)
    val screen = start(CheckerOrderActivity::class.java)
    // Waits for both the spinner to hide and the load detail to be filled, so the orders are on
    // screen.
    waitFor("the orders of load $loadId") { screen.loading.visibility != View.VISIBLE && screen.tv_stock_detail_load.text.isNotEmpty() }
    return screen
}

/** Logs the checker in, up to the start of his home (which is not started). */
fun AppTest.checkerLogin(login: String, password: String) {
    ApplicationSingleton.clearListLoadsIdDialogRelease()
    ApplicationSingleton.dialogReleaseAlreadyVisible = false
    val screen = typeLogin(login, password)
    // The home is only requested. The intent is taken and the activity is never built.
    waitFor("the login") { shadowOf(screen).nextStartedActivity != null }
}

/** The order card of the load screen that shows code. */
fun orderCard(screen: CheckerOrderActivity, code: String): View {
    val list = screen.rv_checker_load
    // first throws when no card shows code.
    return (0 until list.adapter!!.itemCount).map { rowAt(list, it) }.first { row ->
        row.findViewById<android.widget.TextView>(br.com.galtedor.R.id.item_stock_home_detail_order).text == code
    }
}

/** Opens the load and taps the order with code, as the checker starts checking it; the app opens the screen of the conference mode. */
fun AppTest.checkOrder(login: String, password: String, loadId: Int, code: String): android.app.Activity {
    val load = checkerLoad(login, password, loadId)
    // The card ignores taps inside its single-click window, hence tapView.
    tapView(orderCard(load, code))
    return next(load)
}

