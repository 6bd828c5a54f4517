package br.com.galtedor.ui.checker.checkerGate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.galtedor.AppTest
import br.com.galtedor.ui.base.BaseActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/* Steps shared by the gate, quarantine, change-vehicle, supervisor and validate-correction tests. */

fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Taps a view guarded by OnSingleClickListener, which drops taps within 3 s of the clock's start or the last tap. */
fun tap(view: View) {
    // 3.1 s of looper time is past the 3 s window, even for the first tap after the clock starts.
    idle(3100)
    view.performClick()
}

/** The row at position of a RecyclerView, laid out as on a phone screen. */
fun row(list: RecyclerView, position: Int): View {
    // Robolectric lays nothing out by itself; without this 1080 by 1920 pass the list binds no
    // view holders.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    // Only rows that fit in 1920 px are bound; a position further down fails here.
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Logs in and returns the home screen of the user's role. */
fun AppTest.home(login: String, password: String): Activity = next(typeLogin(login, password))

/**
 * Starts the screen mapped to key from a screen of the app, as BaseActivity.mStartActivity does
 * (with the caller's preset intent when given), and returns it.
 */
fun AppTest.startByKey(from: Activity, key: String, intent: Intent? = null): Activity {
    if (intent == null) {
        // mStartActivity is reached by reflection with access forced; the first parameter type
        // picks the overload.
        BaseActivity::class.java.getDeclaredMethod("mStartActivity", Context::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(from, from, key)
    } else {
        BaseActivity::class.java.getDeclaredMethod("mStartActivity", Intent::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(from, intent, key)
    }
    return next(from)
}
