/*
 * Adapts ClockRenderer to ScreenFace: the face is drawn into the bitmap, and the hands onto the
 * canvas through centredAt at x, y.
 */
package core.night.clock.renderers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.prilavex.nightclock.clockface.ClockRenderer

/** Screen-saver style 6: the face of home page 6 and its wallpaper, drawn by ClockRenderer. */
object ChandelierClock : ScreenFace() {

    /**
     * Both methods need a non-null context and throw without one.
     */
    override fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int) =
        ClockRenderer.drawFace(context!!, bitmap, viewSide)

    override fun drawHands(context: Context?, canvas: Canvas, viewSide: Int, x: Float, y: Float) =
        centredAt(canvas, x, y) { ClockRenderer.drawHands(context!!, canvas, viewSide) }
}
