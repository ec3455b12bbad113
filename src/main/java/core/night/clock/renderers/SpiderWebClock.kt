/*
 * Adapts ClockFaceRenderer2 to ScreenFace the same way ModernClock adapts ClockDrawer: the face
 * goes into the bitmap and the second hand onto the shifted frame canvas.
 */
package core.night.clock.renderers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.prilavex.nightclock.clockface.ClockFaceRenderer2

/** Screen-saver style 1: the face of home page 1 and its wallpaper, drawn by ClockFaceRenderer2. */
object SpiderWebClock : ScreenFace() {

    override fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int) =
        ClockFaceRenderer2.drawClock(context!!, bitmap, viewSide)

    /**
     * The hand goes on top of whatever the canvas already holds; a null context throws at !!.
     */
    override fun drawHands(context: Context?, canvas: Canvas, viewSide: Int, x: Float, y: Float) =
        centredAt(canvas, x, y) { ClockFaceRenderer2.drawSecondHand(context!!, canvas, viewSide) }
}
