/*
 * Renders an analog night clock with Android Canvas, taking colours, font, title text and
 * show/hide flags from Preferences on every call. drawFace paints a square bitmap with the dial
 * disc, 60 ticks, localized hour numerals, a title, optional day/date/month boxes, optional
 * digital time, and the hour and minute hands with a centre cap. drawHands draws only the seconds
 * hand on a canvas, and drawBitmapCentered copies a square bitmap into the middle of a canvas.
 * drawHands takes its centre from the canvas size, so calling it after drawBitmapCentered on the
 * same canvas puts the seconds hand over the face. Every length is a fraction of half the padding
 * or width argument, so the drawing scales with that value.
 */
package com.prilavex.nightclock.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.content.ContextCompat

import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.DigitLocalizer
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.HOUR_OF_DAY
import java.util.Locale
import kotlin.math.PI

/**
 * Holds no state; each companion function builds its own Paint and reads the time when it is
 * called, so calls are independent of each other.
 */
class ClockFaceDrawer {


    companion object {
        // dial drawing
        fun drawFace(context: Context, bitmap: Bitmap?, padding: Int) {
            // The bitmap must be non-null or this throws. Its height alone sets the centre, and
            // that centre is used for both x and y. A height of 600 gives a centre at (300, 300).
            val height = bitmap!!.height
            val center = height / 2

            // Clearing to transparent leaves the corners outside the dial see-through and removes
            // the previous frame.
            bitmap.eraseColor(Color.TRANSPARENT)

            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeCap = Paint.Cap.ROUND
            paint.textAlign = Paint.Align.CENTER

            // The time is read once, so the text, digital time and hands all show the same
            // instant.
            val now = Calendar.getInstance(Locale.getDefault())

            // draw clock face
            val colorBG = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(context, R.color.colorBlack)) as Int
            paint.color = colorBG
            // This typeface stays on the shared paint for the numerals, title, date text and
            // digital time.
            paint.typeface = AppNightClocks.getInstance()!!.loadTypeface(Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyFontStyle), 0) as Int)
            // padding / 2 is integer division, so padding 601 acts like 600. With padding 600 the
            // disc radius is 0.92 * 300 = 276.
            canvas.drawCircle(center.toFloat(), center.toFloat(), 0.92f * (padding / 2).toFloat(), paint)
            // draw small lines (clock numero)
            // draw large lines (clock numero)
            val smallLineLength = 0.90f * (padding / 2).toFloat()
            // With padding 600, alignment is 6 px and boxStrokeWidth is 2.1 px.
            val alignment = 0.02f * (padding / 2).toFloat()
            val boxStrokeWidth = 0.007f * (padding / 2).toFloat()

            // All ticks start at 0.90 of the half-padding and run inward. Hour ticks end at 0.84
            // and minute ticks at 0.85, so at padding 600 they span 270→252 and 270→255.
            val smallLineLength60 = 0.84f * (padding / 2).toFloat()
            val largeLineLength60 = 0.85f * (padding / 2).toFloat()

            // These are integer divisions. At padding 600 they give 3 and 4, and any padding below
            // 200 makes lineRadiusFactor 0.
            val lineRadiusFactor = padding / 200
            val lineBorderFactor = padding / 150
            val topCircleLineLength = 0.06f * (padding / 2).toFloat()
            val midCircleLineLength = 0.04f * (padding / 2).toFloat()

            // Also integer divisions: at padding 600 the hour ticks are 8 px wide and the minute
            // ticks 3 px.
            val mainLineFactor = padding / 75
            val smallerLineFactor = padding / 175

            val numerolineLength = 0.72f * (padding / 2).toFloat()


            // At padding 600 the numeral size is 300 / 4.8 = 62.5.
            paint.textSize = (padding / 2).toFloat() / 4.8f
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyNumberColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int

            // Converts degrees to radians for the angles passed to UiHelper.
            val deg: Float = (PI.toFloat() / 180f)

            // There are 60 positions 6 degrees apart. Every fifth one (i = 0, 5, …, 55) gets a
            // thick tick and a numeral, and the rest get thin ticks.
            for (i in 0..59) {

                if (i % 5 == 0) { // draw a line for hour
                    canvas.drawLine(
                        UiHelper.sinWave((deg * (6 * i)), smallLineLength, center.toFloat()),
                        UiHelper.cosWave((deg * (6 * i)), smallLineLength, center.toFloat()),
                        UiHelper.sinWave((deg * (6 * i)), smallLineLength60, center.toFloat()),
                        UiHelper.cosWave((deg * (6 * i)), smallLineLength60, center.toFloat()),
                        paint.apply {
                            strokeWidth = mainLineFactor.toFloat()
                        }
                    )

                    // i / 5 runs from 0 to 11, and position 0 is labelled 12.
                    val hourNumber = (i / 5).let { if (it == 0) 12 else it } // clock numbers

                    val angle = deg * (6 * i)
                    // x is mutable because a few numerals get a horizontal nudge. 10 and 3 move
                    // right by 2 * alignment, 9 moves left by 2 * alignment, 8 moves left by
                    // alignment, and 4 and 2 move right by alignment (12 px and 6 px at padding
                    // 600).
                    var x = UiHelper.sinWave(angle, numerolineLength, center.toFloat())
                    val y = UiHelper.cosWave(angle, numerolineLength, center.toFloat())
                    // space correction
                    if (hourNumber == 10 || hourNumber == 3)
                        x += alignment * 2
                    else if (hourNumber == 9)
                        x -= alignment * 2
                    else if (hourNumber == 8)
                        x -= alignment
                    else if (hourNumber == 4 || hourNumber == 2)
                        x += alignment
                    // ascent is negative, so subtracting (ascent + descent / 2) / 2 moves the
                    // baseline down and roughly centres the glyphs on y. For example, ascent -50
                    // and descent 12 give (-50 + 6) / 2 = -22, so the baseline is y + 22.
                    canvas.drawText(DigitLocalizer.localize(context, hourNumber.toString()), x, y - (paint.ascent() + paint.descent() / 2f) / 2f, paint)

                } else {
                    // draw a line for minute
                    canvas.drawLine(
                        UiHelper.sinWave((deg * (6 * i)), smallLineLength, center.toFloat()),
                        UiHelper.cosWave((deg * (6 * i)), smallLineLength, center.toFloat()),
                        UiHelper.sinWave((deg * (6 * i)), largeLineLength60, center.toFloat()),
                        UiHelper.cosWave((deg * (6 * i)), largeLineLength60, center.toFloat()),
                        paint.apply { strokeWidth = smallerLineFactor.toFloat() }
                    )
                }
            }
            // draw title
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            // On Canvas, y grows downward, so the title sits 0.35 of the half-padding above the
            // centre, at 105 px above it at padding 600.
            paint.textSize = (padding / 2).toFloat() / 9f
            canvas.drawText(
                Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyLabel), context.getString(R.string.prilavex)) as String,
                center.toFloat(),
                center.toFloat() - 0.35f * (padding / 2).toFloat(),
                paint
            )

            // draw date view
            paint.color = Color.BLACK
            paint.textSize = (padding / 2).toFloat() / 13f
            // This is the date box, from 0.42 to 0.6 of the half-padding right of centre and from
            // 0.085 above to 0.095 below centre. With centre 300 and padding 600 that is left 426,
            // top 274.5, right 480, bottom 328.5.
            val rectF = RectF(
                0.42f * (padding / 2).toFloat() + center.toFloat(),
                center.toFloat() - 0.085f * (padding / 2).toFloat(),
                0.6f * (padding / 2).toFloat() + center.toFloat(),
                0.095f * (padding / 2).toFloat() + center.toFloat()
            )
            // The gradient is vertical, from the box top to the centre line. MIRROR reflects it
            // below the centre, so the lower half of each box fades back the other way.
            val linearGradient = LinearGradient(
                0f,
                rectF.top,
                0f,
                center.toFloat(),
                Color.rgb(245, 245, 245),
                Color.WHITE,
                Shader.TileMode.MIRROR
            )
            val colorDateArea = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyDateColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            paint.color = colorDateArea
            // Assigning color also replaces the alpha, so the alpha of 192 (about 75% opaque) has
            // to be set afterwards.
            paint.alpha = 192
            // Each box is stroked twice. The first pass uses the gradient and the stroke width
            // left by the last minute tick (smallerLineFactor). The second pass has no shader and
            // uses boxStrokeWidth.
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                paint.apply {
                    shader = linearGradient
                    style = Paint.Style.STROKE
                }
                canvas.drawRect(rectF, paint)

                paint.shader = null
                paint.apply {
                    strokeWidth = boxStrokeWidth
                    style = Paint.Style.STROKE
                    strokeWidth = boxStrokeWidth
                }
                canvas.drawRect(rectF, paint)
            }
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                // This box holds the day of the week, from 0.17 to 0.42 right of centre. It shares
                // its right edge with the date box.
                val rectF = RectF(
                    0.17f * (padding / 2).toFloat() + center.toFloat(),
                    center.toFloat() - 0.085f * (padding / 2).toFloat(),
                    0.42f * (padding / 2).toFloat() + center.toFloat(),
                    0.095f * (padding / 2).toFloat() + center.toFloat()
                )

                paint.apply {
                    shader = linearGradient
                    style = Paint.Style.STROKE
                }
                canvas.drawRect(rectF, paint)

                paint.shader = null
                paint.apply {
                    strokeWidth = boxStrokeWidth
                    style = Paint.Style.STROKE
                    strokeWidth = boxStrokeWidth
                }
                canvas.drawRect(rectF, paint)
            }
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                // This box sits left of centre and holds the month, whose text is drawn at 0.35
                // left of centre.
                val rectF = RectF(
                    center.toFloat() - 0.2f * (padding / 2).toFloat(),
                    center.toFloat() - 0.085f * (padding / 2).toFloat(),
                    center.toFloat() - 0.5f * (padding / 2).toFloat(),
                    0.095f * (padding / 2).toFloat() + center.toFloat()
                )


                paint.apply {
                    shader = linearGradient
                    style = Paint.Style.STROKE
                }
                canvas.drawRect(rectF, paint)

                paint.shader = null
                paint.apply {
                    strokeWidth = boxStrokeWidth
                    style = Paint.Style.STROKE
                    strokeWidth = boxStrokeWidth
                }
                canvas.drawRect(rectF, paint)
            }

            // text color for month, date and day
            paint.isAntiAlias = true
            // Without switching back to FILL, the STROKE style left by the boxes would draw the
            // text as outlines.
            paint.style = Paint.Style.FILL
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyDateColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int

            // text should show date area
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {

                // day-of-week string format
                val sdfD = SimpleDateFormat("EE", Locale.getDefault())

                // The day name ("EE", uppercased in the default locale) is drawn at 0.3 right of
                // centre, near the middle of the 0.17–0.42 box.
                paint.textSize = (padding / 2).toFloat() / 9f
                // draw text
                canvas.drawText(
                    sdfD.format(now.time).uppercase(Locale.getDefault()),
                    0.3f * (padding / 2).toFloat() + center.toFloat(),
                    center.toFloat() - (paint.ascent() + paint.descent() / 2f) / 2f,
                    paint
                )
            }
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                // The date text has no size of its own and keeps the half/9 set above. It is drawn
                // at 0.5 right of centre, inside the 0.42–0.6 box. Its digits go through
                // DigitLocalizer, but the day and month names come straight from SimpleDateFormat.
                val sdfW = SimpleDateFormat("dd", Locale.getDefault())

                canvas.drawText(
                    DigitLocalizer.localize(context, sdfW.format(now.time)),
                    (padding / 2).toFloat() / 2f + center.toFloat(),
                    center.toFloat() - (paint.ascent() + paint.descent() / 2f) / 2f,
                    paint
                )
            }
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                // month string format
                val sdfM = SimpleDateFormat("MMM", Locale.getDefault())

                // The month abbreviation is drawn at 0.35 left of centre, midway across its
                // 0.2–0.5 box.
                paint.textSize = (padding / 2).toFloat() / 9f
                // draw text
                canvas.drawText(
                    sdfM.format(now.time).uppercase(Locale.getDefault()),
                    center.toFloat() - 0.35f * (padding / 2).toFloat(),
                    center.toFloat() - (paint.ascent() + paint.descent() / 2f) / 2f,
                    paint
                )
            }

            // The colour is set whether or not the digital clock is shown.
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int


            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDigitalClock), true) as Boolean) {

                // The system 12/24-hour setting chooses the pattern. "hh" gives 01–12, so the
                // AM/PM marker below is needed to tell the two halves of the day apart.
                val is24 = android.text.format.DateFormat.is24HourFormat(context)
                val sdf = if (is24)
                    SimpleDateFormat("HH:mm", Locale.getDefault())
                else
                    SimpleDateFormat("hh:mm", Locale.getDefault())
                val time = sdf.format(now.time)

                paint.textAlign = Paint.Align.CENTER
                // At padding 600 the size is about 42.9, with the baseline 120 px below centre.
                paint.textSize = (padding / 2).toFloat() / 7f

                canvas.drawText(
                    DigitLocalizer.localize(context, time),
                    center.toFloat(),
                    0.4f * (padding / 2).toFloat() + center.toFloat(),
                    paint
                )

                if (!is24) {
                    // draw am pm
                    val am = SimpleDateFormat("a", Locale.getDefault()).format(now.time)
                    var amPm: String = am
                    // Locale markers longer than two characters are replaced with AM or PM, chosen
                    // by whether HOUR_OF_DAY is below 12.
                    if (am.length > 2) amPm = if (now.get(HOUR_OF_DAY) < 12) "AM" else "PM"
                    // The width is measured before the text size shrinks, so it is the width of
                    // the large centred time. The marker is then left-aligned from its right edge,
                    // center + width / 2, on a slightly higher baseline (0.355 vs 0.4).
                    val timeLength = paint.measureText(time)
                    paint.textSize = (padding / 2).toFloat() / 13f
                    paint.textAlign = Paint.Align.LEFT
                    canvas.drawText(
                        amPm,
                        timeLength / 2f + center.toFloat(),
                        0.355f * (padding / 2).toFloat() + center.toFloat(),
                        paint
                    )
                }
            }


            // draw clock hands (analog time)
            val shadowXY = (0.01f * (padding / 2).toFloat())
            // This soft 25%-black shadow, offset 3 px at padding 600, stays on the paint for both
            // hands and the first centre disc.
            paint.setShadowLayer(
                shadowXY,
                shadowXY,
                shadowXY,
                Color.argb(64, 0, 0, 0)
            )
            // hour hand
            val hourLength = 0.5f * (padding / 2).toFloat()
            val minuteLength = 0.75f * (padding / 2).toFloat()
            val hourWidth = 0.07f * (padding / 2).toFloat()
            val minuteWidth = 0.055f * (padding / 2).toFloat()
            val hr24 = now.get(HOUR_OF_DAY).toFloat()
            // Hours 13–23 become 1–11, while 0 and 12 keep their value; either one gives the same
            // angle. The minutes then add a fraction: at 14:30, hr = 2.5 and the angle is 2.5 * 30
            // = 75 degrees.
            var hr = if (hr24 > 12f) hr24 - 12f else hr24
            val min = now.get(Calendar.MINUTE).toFloat()
            hr = hr + (min / 60f)
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            var angle = deg * ((360f * hr) / 12f)
            // Each hand runs from its tip to the centre, with the round cap set at the start.
            canvas.drawLine(
                UiHelper.sinWave(angle, hourLength, center.toFloat()),
                UiHelper.cosWave(angle, hourLength, center.toFloat()),
                center.toFloat(),
                center.toFloat(),
                paint.apply {
                    strokeWidth = hourWidth
                }
            )

            // minute hand
            angle = deg * (6f * min)
            canvas.drawLine(
                UiHelper.sinWave(angle, minuteLength, center.toFloat()),
                UiHelper.cosWave(angle, minuteLength, center.toFloat()),
                center.toFloat(),
                center.toFloat(),
                paint.apply {
                    strokeWidth = minuteWidth
                }
            )

            // clock center
            paint.style = Paint.Style.FILL
            paint.color = Color.BLACK
            // At padding 600 the black disc has radius 15 and the white cap over it has radius 18.
            canvas.drawCircle(center.toFloat(), center.toFloat(), (padding / 2).toFloat() / 20f, paint)

            paint.color = Color.WHITE
            paint.strokeCap = Paint.Cap.ROUND
            // This shadow uses the integer factors computed earlier (radius 3, offset 4 at padding
            // 600).
            paint.setShadowLayer(
                lineRadiusFactor.toFloat(),
                lineBorderFactor.toFloat(),
                lineBorderFactor.toFloat(),
                Color.argb(128, 0, 0, 0)
            )
            canvas.drawCircle(center.toFloat(), center.toFloat(), topCircleLineLength, paint)
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int


            // The shadow is cleared before drawing the innermost disc (radius 12 at padding 600),
            // which uses the seconds-hand colour.
            paint.clearShadowLayer()
            canvas.drawCircle(center.toFloat(), center.toFloat(), midCircleLineLength, paint)
        }

        /**
         * Draws only the seconds hand. Its lengths scale with width, but the centre comes from the
         * canvas size, which matches where drawBitmapCentered places the face. The canvas must be
         * non-null.
         */
        fun drawHands(context: Context, canvas: Canvas?, width: Int) {
            val now = Calendar.getInstance()
            // With width 600, the hand is 240 px long and 6 px wide, and the tail is 90 px long
            // and 10.5 px wide.
            val length0 = 0.800f * (width / 2).toFloat()
            val length1 = 0.035f * (width / 2).toFloat()
            val length3 = 0.30f * (width / 2).toFloat()
            val lengthXY = 0.02f * (width / 2).toFloat()
            val cX = (canvas!!.width / 2).toFloat()
            val cY = (canvas.height / 2).toFloat()
            val deg: Float = (PI.toFloat() / 180f)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeCap = Paint.Cap.ROUND
            paint.setShadowLayer(
                0.01f * (width / 2).toFloat(),
                0.01f * (width / 2).toFloat(),
                0.01f * (width / 2).toFloat(),
                Color.argb(64, 0, 0, 0)
            )
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            // The hand moves 6 degrees per second, with whole seconds only; 15 s gives 90 degrees.
            var angle = deg * (6 * now.get(Calendar.SECOND))
            canvas.drawLine(
                UiHelper.sinWave(angle, length0, cX),
                UiHelper.cosWave(angle, length0, cY),
                cX,
                cY,
                paint.apply {
                    strokeWidth = lengthXY
                }
            )
            // Adding 180 degrees points the tail opposite the hand.
            angle += 180 * deg
            canvas.drawLine(
                UiHelper.sinWave(angle, length3, cX),
                UiHelper.cosWave(angle, length3, cY),
                cX,
                cY,
                paint.apply {
                    strokeWidth = length1
                }
            )
            paint.clearShadowLayer()
            // width / 2 / 30 uses integer division: 600 gives radius 10, and any width below 60
            // gives 0. The disc is drawn after the shadow is cleared.
            canvas.drawCircle(cX, cY, (width / 2 / 30).toFloat(), paint)
        }

        fun drawBitmapCentered(canvas: Canvas?, bitmap: Bitmap?) {
            // The bitmap's height is used for both sides, so only a square of that size is copied.
            val sz = bitmap!!.height // square bitmap: width = height
            // The offsets centre the square on the canvas. A 1080×1920 canvas and a 1000 px bitmap
            // give left 40 and top 460; a bitmap larger than the canvas gives negative offsets.
            val left = (canvas!!.width - sz) / 2
            val top = (canvas.height - sz) / 2

            val paint = Paint()
            paint.isAntiAlias = true
            canvas.drawBitmap(
                bitmap,
                Rect(0, 0, sz, sz),
                Rect(left, top, sz + left, sz + top),
                paint
            )
        }

    }

}
