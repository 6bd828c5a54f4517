/*
 * Base click listener that forwards a click to onSingleClick only when more than three seconds
 * have passed since the previous click and a ConnectionReceiver reports online; otherwise it shows
 * a toast and drops the click.
 */
package br.com.galtedor.utils

import android.os.SystemClock
import android.view.View
import android.widget.Toast
import br.com.galtedor.R

abstract class OnSingleClickListener : View.OnClickListener {
    private val connectionStatus = ConnectionReceiver()
    private var mLastClickTime: Long = 0

    companion object {
        private const val MIN_CLICK_INTERVAL: Long = 3000
    }

    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {

        // uptimeMillis is monotonic, so wall-clock changes cannot shorten or stretch the interval.
        val currentClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currentClickTime - mLastClickTime
        // Updated even for rejected clicks, so steady tapping keeps the block going: taps at 0 s,
        // 2 s and 4 s reject both later taps, each being 2000 ms after the one before.
        mLastClickTime = currentClickTime

        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            Toast.makeText(v.context, v.context.getString(R.string.wait_a_moment), Toast.LENGTH_SHORT).show()
            return
        }

        if (!connectionStatus.online) {
            Toast.makeText(v.context, v.context.getString(R.string.no_connection_try_again), Toast.LENGTH_LONG).show()
            return
        }

        onSingleClick(v)
    }

}
