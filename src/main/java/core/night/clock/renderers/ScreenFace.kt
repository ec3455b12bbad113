/*
 * Subclasses implement the two drawing steps; drawBackground and centredAt then place that output
 * around a point (x, y) of the frame canvas.
 */
package core.night.clock.renderers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * What the screen saver's faces share. renderBackground draws the dial with the hour and minute
 * hands into a square bitmap, centred and viewSide across; drawBackground puts that bitmap's centre
 * at (x, y) of the frame; drawHands draws the second hand around (x, y).
 */
abstract class ScreenFace {

    abstract fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int)

    abstract fun drawHands(context: Context?, canvas: Canvas, viewSide: Int, x: Float, y: Float)

    fun drawBackground(canvas: Canvas, bitmap: Bitmap?, x: Float, y: Float) {
        // Half the bitmap's size is subtracted to turn the centre into drawBitmap's top-left
        // corner: a 600 px bitmap at x = 540 starts at 240. A null bitmap throws at !!.
        canvas.drawBitmap(bitmap!!, x - bitmap.width / 2f, y - bitmap.height / 2f, Paint(Paint.ANTI_ALIAS_FLAG))
    }

    /** Runs draw with the canvas centre moved to (x, y), for drawers that centre on the canvas. */
    protected fun centredAt(canvas: Canvas, x: Float, y: Float, draw: () -> Unit) {
        // save and restore keep the shift from outlasting draw: on a canvas 1080 wide, x = 300
        // moves everything by -240, so the canvas centre lands at 300.
        canvas.save()
        canvas.translate(x - canvas.width / 2f, y - canvas.height / 2f)
        draw()
        canvas.restore()
    }
}
