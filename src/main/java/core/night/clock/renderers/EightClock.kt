/*
 * Supplies PolygonClock(8) with hour marks drawn as filled circles.
 */
package core.night.clock.renderers

import android.graphics.Canvas
import android.graphics.Paint

/**
 * The "Eight" face of the Eight wallpaper and widget (their updateBitmap/drawClockFace, drawBitmap
 * and drawSecondHand are renderBackground, drawBackground and drawHands here): an eight-sided rim
 * and a dot at each hour, larger at the quarters.
 */
object EightClock : PolygonClock(8) {

    override fun hourMark(canvas: Canvas, cx: Float, cy: Float, r: Float, angle: Float, paint: Paint) {
        // angle arrives as i * 30f, so angle % 90f is 0 only at 0, 90, 180 and 270: four dots of
        // 0.06 r and eight of 0.035 r.
        val size = if (angle % 90f == 0f) r * 0.06f else r * 0.035f
        canvas.drawCircle(px(cx, angle, r * 0.75f), py(cy, angle, r * 0.75f), size, paint)
    }
}
