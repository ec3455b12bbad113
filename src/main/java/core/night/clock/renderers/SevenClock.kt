/*
 * Supplies PolygonClock(7) with hour marks drawn as short lines.
 */
package core.night.clock.renderers

import android.graphics.Canvas
import android.graphics.Paint

/**
 * The "Seven" face of the Seven widget (its drawClockFace and drawSecondHand are renderBackground
 * and drawHands here): a seven-sided rim and a bar at each hour.
 */
object SevenClock : PolygonClock(7) {

    override fun hourMark(canvas: Canvas, cx: Float, cy: Float, r: Float, angle: Float, paint: Paint) {
        // dial left the width at the rim's 0.03 r, so each mark sets it to 0.04 r before drawing.
        paint.strokeWidth = r * 0.04f
        canvas.drawLine(px(cx, angle, r * 0.62f), py(cy, angle, r * 0.62f), px(cx, angle, r * 0.76f),
            py(cy, angle, r * 0.76f), paint)
    }
}
