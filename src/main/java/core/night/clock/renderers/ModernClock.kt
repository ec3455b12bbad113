/*
 * Adapts ClockDrawer to ScreenFace: the face goes into the supplied bitmap, and the second hand is
 * drawn onto the frame canvas as shifted by centredAt.
 */
package core.night.clock.renderers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.prilavex.nightclock.clockface.ClockDrawer

/** Screen-saver style 5: the face of home page 5 and its wallpaper, drawn by ClockDrawer. */
object ModernClock : ScreenFace() {

    /**
     * A null context throws at !! before ClockDrawer is called; bitmap is passed on as given.
     */
    override fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int) =
        ClockDrawer.drawFace(context!!, bitmap, viewSide)

    override fun drawHands(context: Context?, canvas: Canvas, viewSide: Int, x: Float, y: Float) =
        centredAt(canvas, x, y) { ClockDrawer.drawSecondHand(context!!, canvas, viewSide) }
}
