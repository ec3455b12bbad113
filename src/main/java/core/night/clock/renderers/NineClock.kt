/*
 * Fills in DrawnFace's dial step for the Nine face with the paint it is given, changing that
 * paint's width, style, alignment and size as it goes.
 */
package core.night.clock.renderers

import android.graphics.Canvas
import android.graphics.Paint

/**
 * Screen-saver style 11 and the "Nine" face of the Nine wallpaper and widget (their
 * updateBitmap/drawClockFace, drawBitmap and drawSecondHand are renderBackground, drawBackground
 * and drawHands here): a classic dial of minute ticks and hour bars with the numerals 12, 3, 6
 * and 9.
 */
object NineClock : DrawnFace() {

    override fun dial(canvas: Canvas, cx: Float, cy: Float, r: Float, paint: Paint) {
        for (i in 0 until 60) {
            // i * 6f gives 0, 6 ... 354 degrees; i % 5 == 0 picks every fifth (0, 30, 60 ...) as
            // an hour bar, with the 0.04 r width instead of 0.012 r.
            val a = i * 6f
            val inner = if (i % 5 == 0) r * 0.82f else r * 0.9f
            paint.strokeWidth = if (i % 5 == 0) r * 0.04f else r * 0.012f
            canvas.drawLine(px(cx, a, inner), py(cy, a, inner), px(cx, a, r * 0.95f), py(cy, a, r * 0.95f), paint)
        }
        // The ticks use whatever style came in; FILL is set only now, for the numerals, and stays
        // set after dial returns.
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = r * 0.2f
        for (i in 0..3) {
            val a = i * 90f
            // i = 1..3 gives 3, 6 and 9, and i = 0 is written 12; adding textSize / 3 lowers the
            // baseline so the digits sit near the point rather than above it.
            canvas.drawText(if (i == 0) "12" else (i * 3).toString(), px(cx, a, r * 0.64f),
                py(cy, a, r * 0.64f) + paint.textSize / 3f, paint)
        }
    }
}
