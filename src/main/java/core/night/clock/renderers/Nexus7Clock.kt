/*
 * Hands the whole job to ClockRenderer2; as it is not a ScreenFace, it has no drawHands or
 * drawBackground to call per frame.
 */
package core.night.clock.renderers

import android.content.Context
import android.graphics.Bitmap
import com.prilavex.nightclock.clockface.ClockRenderer2

/**
 * Screen-saver style 2: the digital face of home page 2 and its wallpaper, drawn by ClockRenderer2.
 * It has no hands; ScreenActivity places the whole bitmap itself.
 */
object Nexus7Clock {

    fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int) =
        ClockRenderer2.drawClock(context!!, bitmap, viewSide)
}
