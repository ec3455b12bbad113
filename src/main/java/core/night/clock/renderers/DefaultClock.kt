/*
 * Adapts ClockFaceDrawer2 to ScreenFace: the face goes into the bitmap, and the second hand onto
 * the canvas through centredAt at x, y.
 */
package core.night.clock.renderers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.prilavex.nightclock.clockface.ClockFaceDrawer2

/**
 * Screen-saver style 0 and any unknown style: the face of home page 0 and its wallpaper, drawn by
 * ClockFaceDrawer2.
 */
object DefaultClock : ScreenFace() {

    /**
     * Both methods need a non-null context; a null one throws a NullPointerException.
     */
    override fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int) =
        ClockFaceDrawer2.drawClockFace(context!!, bitmap, viewSide)

    override fun drawHands(context: Context?, canvas: Canvas, viewSide: Int, x: Float, y: Float) =
        centredAt(canvas, x, y) { ClockFaceDrawer2.drawSecondHand(context!!, canvas, viewSide) }
}
