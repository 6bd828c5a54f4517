/*
 * Vertical, non-reversed LinearLayoutManager whose smoothScrollToPosition uses a custom scroller
 * that lines the target item up with the top of the list at a fixed speed. Each call creates a
 * fresh scroller bound to the requested position and starts it.
 */
package br.com.galtedor.utils

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutManagerSmoothScroller(context: Context) : LinearLayoutManager(
    context,
    RecyclerView.VERTICAL,
    false
) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = TopSnappedSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Direction comes from the outer layout manager, which compares the target with the
            // first child's position.
            return this@LinearLayoutManagerSmoothScroller.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Milliseconds per pixel: 50 ms per inch divided by dpi, so at 320 dpi about 0.156 ms
            // per pixel and roughly 156 ms for 1000 px.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }

        override fun getVerticalSnapPreference(): Int {
            // Aligns the target's top with the list's top whether the scroll goes up or down.
            return SNAP_TO_START
        }
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 50f
    }
}
