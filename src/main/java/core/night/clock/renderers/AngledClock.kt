/*
 * Fills in the dial and hand shapes of a DrawnFace. Both are closed polygons built by polygon from
 * pairs of angle and distance, so every point is placed in the same clockwise-from-12 frame.
 */
package core.night.clock.renderers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/**
 * Screen-saver style 9: everything set at its angle. Numerals turned to follow the dial, wedge
 * hour marks pointing in, and tapered hands.
 */
object AngledClock : DrawnFace() {

    override fun dial(canvas: Canvas, cx: Float, cy: Float, r: Float, paint: Paint) {
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = r * 0.16f
        for (i in 0 until 12) {
            val a = i * 30f
            // A triangle 6 degrees wide at 0.95r that narrows to a point at 0.8r, aimed at the
            // centre.
            canvas.drawPath(polygon(cx, cy, a - 3f, r * 0.95f, a, r * 0.8f, a + 3f, r * 0.95f), paint)
            val x = px(cx, a, r * 0.62f)
            val y = py(cy, a, r * 0.62f)
            canvas.save()
            // Rotating about the numeral's own point turns it in place; save and restore keep the
            // turn from carrying into the next numeral.
            canvas.rotate(a, x, y)
            canvas.drawText(if (i == 0) "12" else i.toString(), x, y + paint.textSize / 3f, paint)
            canvas.restore()
        }
    }

    override fun hand(
        canvas: Canvas, cx: Float, cy: Float, angle: Float, length: Float, width: Float, paint: Paint
    ) {
        // A kite with a tail 0.15 of the length behind the centre, sides out to width at right
        // angles, and the tip at full length.
        canvas.drawPath(polygon(cx, cy, angle + 180f, length * 0.15f, angle - 90f, width, angle, length,
            angle + 90f, width), paint)
    }

    /** A closed path through points given as (angle, distance) pairs around the centre. */
    private fun polygon(cx: Float, cy: Float, vararg points: Float): Path {
        val path = Path()
        path.moveTo(px(cx, points[0], points[1]), py(cy, points[0], points[1]))
        for (i in 2 until points.size step 2) {
            path.lineTo(px(cx, points[i], points[i + 1]), py(cy, points[i], points[i + 1]))
        }
        path.close()
        return path
    }
}
