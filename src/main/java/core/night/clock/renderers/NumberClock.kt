/*
 * Writes the number face in DrawnFace's dial step: an inner ring of hours and an outer ring of
 * minutes, drawn with one shared paint that is resized for each label.
 */
package core.night.clock.renderers

import android.graphics.Canvas
import android.graphics.Paint

/** Screen-saver style 10: numbers all round. Large hour numerals inside, the minutes 05-60 outside. */
object NumberClock : DrawnFace() {

    override fun dial(canvas: Canvas, cx: Float, cy: Float, r: Float, paint: Paint) {
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        for (i in 1..12) {
            val a = i * 30f
            // Set again on every pass because the minute label below leaves the size at 0.08 r.
            paint.textSize = r * 0.22f
            canvas.drawText(i.toString(), px(cx, a, r * 0.66f), py(cy, a, r * 0.66f) + paint.textSize / 3f, paint)
            paint.textSize = r * 0.08f
            // %02d pads to two digits: i = 1 writes 05 and i = 12 writes 60.
            canvas.drawText("%02d".format(i * 5), px(cx, a, r * 0.92f),
                py(cy, a, r * 0.92f) + paint.textSize / 3f, paint)
        }
    }
}
