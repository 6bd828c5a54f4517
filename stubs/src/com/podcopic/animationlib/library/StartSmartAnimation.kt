// Stand-in for AnimationLib's StartSmartAnimation (com.podcopic.animationlib), which no registry here serves.
// Written from the app's calls: it holds only the members the app uses.
package com.podcopic.animationlib.library

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

/**
 * startAnimation, as the app calls it, runs a plain horizontal slide of the named kind over the
 * view's width, for the given duration (ms) after the given delay (ms). Each call runs its own
 * animator, so a slide-out followed by a delayed slide-in on the same view plays
 * one after the other.
 */
object StartSmartAnimation {

    /**
     * When visible is true the view is made VISIBLE as the slide starts. A slide out puts the view
     * back in its place once it ends, so a list row that is reused shows again.
     */
    @JvmStatic
    fun startAnimation(view: View, animationType: AnimationType, duration: Long, delay: Long, visible: Boolean) {
        val width = (if (view.width > 0) view.width else view.resources.displayMetrics.widthPixels).toFloat()
        val (from, to) = when (animationType) {
            AnimationType.SlideInLeft -> -width to 0f
            AnimationType.SlideInRight -> width to 0f
            AnimationType.SlideOutLeft -> 0f to -width
            AnimationType.SlideOutRight -> 0f to width
        }
        val animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to)
        animator.duration = duration
        animator.startDelay = delay
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (visible) view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                if (to != 0f) view.translationX = 0f
            }
        })
        animator.start()
    }
}
