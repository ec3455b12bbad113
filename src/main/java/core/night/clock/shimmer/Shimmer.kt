package core.night.clock.shimmer

import android.animation.ObjectAnimator

/**
 * The Shimmer library's settings (duration, repeat count, start delay, direction, listener) with
 * its running animator in view: ShimmerStartTask starts it and stores it here.
 */
class Shimmer : com.romainpiel.shimmer.Shimmer() {

    var animator: ObjectAnimator? = null
}
