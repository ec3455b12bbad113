package core.night.clock.shimmer

import android.view.View
import com.romainpiel.shimmer.ShimmerViewHelper

/** Runs the shimmer's start task once the view has its size (the library's setup callback). */
class ShimmerSetupCallback(
    @Suppress("unused") private val shimmer: Shimmer,
    private val startTask: ShimmerStartTask
) : ShimmerViewHelper.AnimationSetupCallback {

    override fun onSetupAnimation(target: View) {
        startTask.run()
    }
}
