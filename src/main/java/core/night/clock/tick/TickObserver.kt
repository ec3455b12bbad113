/*
 * Stores the subscription's Disposable on ScreenActivity and calls drawClock for each tick,
 * ignoring the tick's value.
 */
package core.night.clock.tick

import com.prilavex.nightclock.activity.ScreenActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Redraws the screen saver's clock on every tick. The subscription is handed to the activity's
 * disposable, which onDestroy disposes.
 */
class TickObserver(private val activity: ScreenActivity) : Observer<Long> {

    override fun onSubscribe(d: Disposable) {
        activity.disposable = d
    }

    override fun onNext(tick: Long) {
        activity.drawClock()
    }

    /**
     * After an error or completion no more ticks arrive, and both are ignored here, so the clock
     * simply stops redrawing.
     */
    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
