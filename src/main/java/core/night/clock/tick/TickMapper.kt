/*
 * Passes each tick number on unchanged, so the stream after this Function carries the same Long
 * values.
 */
package core.night.clock.tick

import com.prilavex.nightclock.activity.ScreenActivity
import io.reactivex.functions.Function

/** The screen saver's one-second tick: the tick count passes on unchanged to TickObserver. */
class TickMapper(@Suppress("unused") private val activity: ScreenActivity) : Function<Long, Long> {

    override fun apply(tick: Long): Long = tick
}
