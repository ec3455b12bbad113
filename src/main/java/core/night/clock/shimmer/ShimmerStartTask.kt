package core.night.clock.shimmer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import com.romainpiel.shimmer.ShimmerTextView

/**
 * Shimmer.start's animation, run once the view is set up: the reflection sweeps across the text
 * (gradientX from one edge to the other) with the shimmer's settings, until cancelled.
 */
class ShimmerStartTask(private val shimmer: Shimmer, private val view: ShimmerTextView) : Runnable {

    override fun run() {
        view.isShimmering = true
        var fromX = 0f
        var toX = view.width.toFloat()
        if (shimmer.direction == com.romainpiel.shimmer.Shimmer.ANIMATION_DIRECTION_RTL) {
            fromX = toX
            toX = 0f
        }
        val animator = ObjectAnimator.ofFloat(view, "gradientX", fromX, toX)
        animator.repeatCount = shimmer.repeatCount
        animator.duration = shimmer.duration
        animator.startDelay = shimmer.startDelay
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.isShimmering = false
                view.postInvalidate()
                shimmer.animator = null
            }
        })
        shimmer.animatorListener?.let { animator.addListener(it) }
        shimmer.animator = animator
        animator.start()
    }
}
