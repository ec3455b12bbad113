/*
 * Supplies the dial, hand and second-hand shapes to DrawnFace, and adds overloads without a
 * context, since DrawnFace's drawing never reads the context.
 */
package core.night.clock.renderers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Screen-saver style 8: circles only. Ringed hour circles (filled at the quarters), minute dots,
 * hands ending in a disc, and the second as a disc running round the ring.
 */
object CircleClock : DrawnFace() {

    fun renderBackground(bitmap: Bitmap?, viewSide: Int) = renderBackground(null, bitmap, viewSide)

    fun drawHands(canvas: Canvas, viewSide: Int, x: Float, y: Float) = drawHands(null, canvas, viewSide, x, y)

    override fun dial(canvas: Canvas, cx: Float, cy: Float, r: Float, paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = r * 0.012f
        canvas.drawCircle(cx, cy, r * 0.97f, paint)
        for (i in 0 until 60) {
            val a = i * 6f
            if (i % 5 == 0) {
                // Every fifth dot is an hour circle; i = 0, 15, 30 and 45, the quarters, are
                // filled and the rest are only outlined.
                paint.style = if (i % 15 == 0) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
                canvas.drawCircle(px(cx, a, r * 0.82f), py(cy, a, r * 0.82f), r * 0.06f, paint)
            } else {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(px(cx, a, r * 0.82f), py(cy, a, r * 0.82f), r * 0.012f, paint)
            }
        }
    }

    override fun hand(
        canvas: Canvas, cx: Float, cy: Float, angle: Float, length: Float, width: Float, paint: Paint
    ) {
        // The line is drawn at half width, then a disc of radius width caps its tip.
        super.hand(canvas, cx, cy, angle, length, width * 0.5f, paint)
        canvas.drawCircle(px(cx, angle, length), py(cy, angle, length), width, paint)
    }

    override fun secondHand(canvas: Canvas, x: Float, y: Float, r: Float, angle: Float, paint: Paint) {
        // The disc runs on the 0.82r ring where the dots sit, and no line joins it to the centre
        // disc.
        canvas.drawCircle(px(x, angle, r * 0.82f), py(y, angle, r * 0.82f), r * 0.045f, paint)
        canvas.drawCircle(x, y, r * 0.03f, paint)
    }
}
