/*
 * Draws a closed rim of `sides` straight edges with a stroke, then switches the paint to FILL and
 * asks the subclass for twelve hour marks.
 */
package core.night.clock.renderers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/** A dial whose rim has as many sides as the face's name says, with a mark at each hour. */
abstract class PolygonClock(private val sides: Int) : DrawnFace() {

    override fun dial(canvas: Canvas, cx: Float, cy: Float, r: Float, paint: Paint) {
        val rim = Path()
        // The first corner is straight above the centre, 0.95 r up, because screen y grows
        // downward.
        rim.moveTo(cx, cy - r * 0.95f)
        for (i in 1 until sides) {
            // i * 360f / sides spaces the corners evenly: 45, 90 ... 315 degrees for eight sides,
            // and steps of about 51.4 for seven.
            rim.lineTo(px(cx, i * 360f / sides, r * 0.95f), py(cy, i * 360f / sides, r * 0.95f))
        }
        rim.close()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = r * 0.03f
        canvas.drawPath(rim, paint)
        paint.style = Paint.Style.FILL
        // The angles are 0, 30 ... 330; hourMark receives the paint already in FILL with the rim's
        // stroke width still set.
        for (i in 0 until 12) hourMark(canvas, cx, cy, r, i * 30f, paint)
    }

    protected abstract fun hourMark(canvas: Canvas, cx: Float, cy: Float, r: Float, angle: Float, paint: Paint)
}
