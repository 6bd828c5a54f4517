/*
 * Touch listener that feeds every event to a GestureDetector and turns horizontal flings into
 * onSwipeLeft and onSwipeRight calls for subclasses to override. The inner GestureListener claims
 * each down event so the detector goes on receiving the rest of the gesture.
 */
package br.com.galtedor.utils

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnSwipeTouchListener : View.OnTouchListener {

    /**
     * GestureListener is an inner class, so its callbacks reach this instance's overridable swipe
     * methods.
     */
    private var gestureDetector = GestureDetector(GestureListener())

    fun onTouch(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    open fun onSwipeLeft() {}

    open fun onSwipeRight() {
        throw NullPointerException()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        private val SWIPE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100

        /**
         * Returning true here is what lets the detector go on to report the fling; a false would
         * drop the rest of the gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onTouch(e)
            return true
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // Counts only mostly horizontal flings of over 100 px at over 100 px/s: dx 150, dy
                // 40, velocityX 500 calls onSwipeRight, while dx -90 is ignored as too short.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }
}
