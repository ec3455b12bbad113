/*
 * Adapts ClockFaceRenderer to ScreenFace: the face is drawn into the given bitmap, and the second
 * hand onto the canvas through centredAt at x, y.
 */
package core.night.clock.renderers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.prilavex.nightclock.clockface.ClockFaceRenderer

/** Screen-saver style 3: the face of home page 3 and its wallpaper, drawn by ClockFaceRenderer. */
object AnalogClock : ScreenFace() {

    /**
     * A null context throws a NullPointerException here.
     */
    override fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int) =
        ClockFaceRenderer.drawClockFace(context!!, bitmap, viewSide)

    override fun drawHands(context: Context?, canvas: Canvas, viewSide: Int, x: Float, y: Float) =
        centredAt(canvas, x, y) { ClockFaceRenderer.drawSecondHand(context!!, canvas, viewSide) }
}
