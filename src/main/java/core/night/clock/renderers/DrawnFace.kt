/*
 * Draws the dial and the hour and minute hands once into a cached bitmap, while drawHands adds
 * only the second hand onto the live canvas, which keeps the per-second work small. Subclasses
 * supply dial and may replace hand and secondHand; all placement goes through px and py. Colours
 * come from Prefs, which must be built first.
 */
package core.night.clock.renderers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.clock.core.prefs.Prefs
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.sin

/**
 * A screen-saver face drawn here rather than by a clockface drawer: its dial, then the hour and
 * minute hands of the current time, in the user's colours (numbers, hands, second hand).
 */
abstract class DrawnFace : ScreenFace() {

    override fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int) {
        bitmap!!.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        val cx = bitmap.width / 2f
        val cy = bitmap.height / 2f
        // The radius comes from viewSide rather than the bitmap, so the face can be smaller than
        // the bitmap and still sit centred in it.
        val r = viewSide / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Prefs.getInt("numbercolor", Color.WHITE)
        dial(canvas, cx, cy, r, paint)
        val cal = Calendar.getInstance()
        paint.style = Paint.Style.FILL
        paint.color = Prefs.getInt("minutehourscolor", Color.WHITE)
        // The hour angle includes the minutes: at 3:30 it is (3 + 30 / 60) * 30 = 105 degrees.
        // HOUR runs from 0 to 11, so twelve o'clock is 0.
        hand(canvas, cx, cy, (cal[Calendar.HOUR] + cal[Calendar.MINUTE] / 60f) * 30f, r * 0.5f, r * 0.07f, paint)
        hand(canvas, cx, cy, cal[Calendar.MINUTE] * 6f, r * 0.75f, r * 0.045f, paint)
        canvas.drawCircle(cx, cy, r * 0.06f, paint)
    }

    override fun drawHands(context: Context?, canvas: Canvas, viewSide: Int, x: Float, y: Float) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Prefs.getInt("secondcolor", RED)
        // Six degrees per second: at 15 s the hand points at 90 degrees, the 3.
        secondHand(canvas, x, y, viewSide / 2f, Calendar.getInstance()[Calendar.SECOND] * 6f, paint)
    }

    protected abstract fun dial(canvas: Canvas, cx: Float, cy: Float, r: Float, paint: Paint)

    /** A hand from the centre at angle degrees clockwise from 12. */
    protected open fun hand(
        canvas: Canvas, cx: Float, cy: Float, angle: Float, length: Float, width: Float, paint: Paint
    ) {
        paint.strokeWidth = width
        canvas.drawLine(cx, cy, px(cx, angle, length), py(cy, angle, length), paint)
    }

    protected open fun secondHand(canvas: Canvas, x: Float, y: Float, r: Float, angle: Float, paint: Paint) {
        paint.strokeWidth = r * 0.015f
        // A negative distance lands on the opposite side, giving a tail 0.2r behind the centre.
        canvas.drawLine(px(x, angle, -r * 0.2f), py(y, angle, -r * 0.2f),
            px(x, angle, r * 0.85f), py(y, angle, r * 0.85f), paint)
        canvas.drawCircle(x, y, r * 0.035f, paint)
    }

    /** x and y of the point distance from the centre at angle degrees clockwise from 12. */
    protected fun px(cx: Float, angle: Float, distance: Float) =
        cx + distance * sin(Math.toRadians(angle.toDouble())).toFloat()

    /**
     * Screen y grows downward, hence the minus: angle 0 puts the point above the centre and angle
     * 90 puts it to the right.
     */
    protected fun py(cy: Float, angle: Float, distance: Float) =
        cy - distance * cos(Math.toRadians(angle.toDouble())).toFloat()

    companion object {
        /** colorRed, the default second-hand colour of every face. */
        const val RED = 0xFFF44336.toInt()
    }
}
