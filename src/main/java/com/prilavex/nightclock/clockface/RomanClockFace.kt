package com.prilavex.nightclock.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import java.util.Calendar

/**
 * The Roman face of Clock9RomanWidget: a ringed dial with minute ticks and the hours in Roman
 * numerals, hour and minute hands of the current time, and a second hand, in the user's colours.
 */
object RomanClockFace {

    private val NUMERALS = arrayOf("XII", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI")

    /** One degree in radians, as the other drawers use it. */
    private const val DEGREE = 0.017453292f

    private fun color(context: Context, key: Int, default: Int): Int =
        Preferences.getInstance()!!.getValue(context.getString(key), ContextCompat.getColor(context, default))

    fun drawFace(context: Context, bitmap: Bitmap?, size: Int) {
        bitmap!!.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        val c = bitmap.height / 2f
        val r = size / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color(context, R.string.prefKeyBackGroundColor, R.color.colorBlack)
        canvas.drawCircle(c, c, r * 0.95f, paint)

        paint.color = color(context, R.string.prefKeyNumberColor, R.color.colorWhite)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = r * 0.02f
        canvas.drawCircle(c, c, r * 0.93f, paint)
        canvas.drawCircle(c, c, r * 0.82f, paint)
        for (i in 0..59) {
            val a = i * 6 * DEGREE
            paint.strokeWidth = if (i % 5 == 0) r * 0.025f else r * 0.01f
            canvas.drawLine(UiHelper.sinWave(a, r * 0.82f, c), UiHelper.cosWave(a, r * 0.82f, c),
                UiHelper.sinWave(a, r * 0.93f, c), UiHelper.cosWave(a, r * 0.93f, c), paint)
        }
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = r * 0.17f
        paint.typeface = android.graphics.Typeface.SERIF
        for (h in 0..11) {
            val a = h * 30 * DEGREE
            val y = UiHelper.cosWave(a, r * 0.66f, c) - (paint.ascent() + paint.descent()) / 2f
            canvas.drawText(NUMERALS[h], UiHelper.sinWave(a, r * 0.66f, c), y, paint)
        }

        val cal = Calendar.getInstance()
        paint.color = color(context, R.string.prefKeyMinuteHoursColor, R.color.colorWhite)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = r * 0.06f
        val hour = (cal[Calendar.HOUR] + cal[Calendar.MINUTE] / 60f) * 30 * DEGREE
        canvas.drawLine(c, c, UiHelper.sinWave(hour, r * 0.45f, c), UiHelper.cosWave(hour, r * 0.45f, c), paint)
        paint.strokeWidth = r * 0.035f
        val minute = cal[Calendar.MINUTE] * 6 * DEGREE
        canvas.drawLine(c, c, UiHelper.sinWave(minute, r * 0.72f, c), UiHelper.cosWave(minute, r * 0.72f, c), paint)
        canvas.drawCircle(c, c, r * 0.05f, paint)
    }

    fun drawSecondHand(context: Context, canvas: Canvas?, size: Int) {
        val cx = canvas!!.width / 2f
        val cy = canvas.height / 2f
        val r = size / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color(context, R.string.prefKeySecondColor, R.color.colorRed)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = r * 0.015f
        val a = Calendar.getInstance()[Calendar.SECOND] * 6 * DEGREE
        canvas.drawLine(UiHelper.sinWave(a, -r * 0.15f, cx), UiHelper.cosWave(a, -r * 0.15f, cy),
            UiHelper.sinWave(a, r * 0.8f, cx), UiHelper.cosWave(a, r * 0.8f, cy), paint)
        canvas.drawCircle(cx, cy, r * 0.03f, paint)
    }

    fun drawBitmapCentered(canvas: Canvas?, bitmap: Bitmap?) {
        canvas!!.drawBitmap(bitmap!!, (canvas.width - bitmap.width) / 2f, (canvas.height - bitmap.height) / 2f, null)
    }
}
