/*
 * Draws a thin circle, then writes each hour word by rotating the canvas about the centre and
 * drawing the word on a horizontal line.
 */
package core.night.clock.renderers

import android.graphics.Canvas
import android.graphics.Paint

/** Screen-saver style 7: the hours written out as words, read outward from the centre. */
object WordClock : DrawnFace() {

    /**
     * words[i] belongs at i * 30 degrees, so TWELVE must stay first.
     */
    private val words = arrayOf("TWELVE", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT",
        "NINE", "TEN", "ELEVEN")

    override fun dial(canvas: Canvas, cx: Float, cy: Float, r: Float, paint: Paint) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = r * 0.01f
        canvas.drawCircle(cx, cy, r * 0.95f, paint)
        paint.style = Paint.Style.FILL
        paint.textSize = r * 0.11f
        for (i in words.indices) {
            // The left half is turned the other way round so no word stands upside down.
            val left = i in 6..11
            canvas.save()
            // On the right, THREE (i = 3) turns by 90 - 90 = 0 and is drawn unrotated; on the
            // left, NINE (i = 9) turns by 270 + 90 = 360, so it is also upright.
            canvas.rotate(i * 30f + if (left) 90f else -90f, cx, cy)
            paint.textAlign = if (left) Paint.Align.LEFT else Paint.Align.RIGHT
            // RIGHT alignment ends the word 0.9 r right of the centre and LEFT starts it 0.9 r
            // left of it, so every word's outer end is 0.9 r away.
            canvas.drawText(words[i], if (left) cx - r * 0.9f else cx + r * 0.9f, cy + paint.textSize / 3f, paint)
            // Restoring before the next rotate keeps the rotations from adding up.
            canvas.restore()
        }
    }
}
