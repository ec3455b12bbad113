/*
 * Renders an analog night-clock face onto Android bitmaps and canvases, using colors, font, label
 * and on/off switches read from the Preferences singleton. drawFace paints most of the face into a
 * bitmap in one pass for the current Calendar time: the background disc, minute ticks, minute and
 * hour numerals, the label, the date boxes and text, an optional digital time, the hour and minute
 * hands and the centre cap. drawSecondHand draws only the second hand, straight onto a caller's
 * canvas around that canvas's centre. drawBitmapCentered copies a square of the face bitmap to the
 * middle of a canvas. Keeping the second hand apart means the face bitmap can be repainted less
 * often, with the second hand laid over it each tick.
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
import android.text.format.DateFormat
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.DigitLocalizer
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.PI

/**
 * Holds no state; every method lives in the companion and takes all its input from its arguments,
 * the current time and Preferences.
 */
class ClockDrawer {

    companion object {

        /**
         * Sizes come from diameter, but the centre comes from bitmap height only: cx equals cy =
         * height/2, so the bitmap should be at least diameter tall and wide enough for a square of
         * its height. A null bitmap throws at the first line. Each preference read is cast with
         * as, so a stored value of another type throws ClassCastException.
         */
        fun drawFace(context: Context, bitmap: Bitmap?, diameter: Int) {
            val h = bitmap!!.height
            val cy = h / 2
            val cx = cy
            // With diameter 300, faceRadius is 150. Tick lines start at 123 (minuteHandLimit) and
            // end at 115.5 for five-minute marks or 117 for the rest. Minute numerals sit at
            // 136.35 and hour numerals at 99.
            val faceRadius = (diameter / 2).toFloat()
            val minuteHandLimit = faceRadius * 0.82f
            val hourHandLimit = faceRadius * 0.77f
            val modeHandLimit = faceRadius * 0.78f
            val tickRadius = faceRadius * 0.909f
            val numberRadius = faceRadius * 0.66f
            val strokeHand = faceRadius * 0.007f
            // Integer division runs before toFloat, so 300/75 gives 4 and 300/175 gives 1. A
            // diameter under 175 makes the thin tick width 0, which Paint draws as a hairline.
            val minuteTickThickness = (diameter / 75).toFloat()

            val modeTickThickness = (diameter / 175).toFloat()

            // Clears the previous frame so the area outside the disc stays transparent.
            bitmap.eraseColor(Color.TRANSPARENT)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeCap = Paint.Cap.ROUND
            paint.textAlign = Paint.Align.CENTER
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(context, R.color.colorBlack)) as Int
            paint.setTypeface(AppNightClocks.getInstance()!!.loadTypeface(Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyFontStyle), 0) as Int))
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), faceRadius, paint)
            paint.setTypeface(AppNightClocks.getInstance()!!.loadTypeface(Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyFontStyle), 0) as Int))
            paint.textSize = faceRadius / 6.8f
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyNumberColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            // One pass per minute position, 6 degrees apart; 0.017453292 converts degrees to
            // radians.
            for (i in 0..59) {
                val degree = i * 6
                val radian = degree * 0.017453292f
                val adjust = i % 5
                val stopX: Float
                val stopY: Float
                // Five-minute marks (i = 0, 5, …, 55) get the thicker and longer line; the others
                // stop further out and are thinner.
                if (adjust == 0) {
                    stopX = UiHelper.sinWave(radian, hourHandLimit, cx.toFloat())
                    stopY = UiHelper.cosWave(radian, hourHandLimit, cy.toFloat())
                    paint.strokeWidth = minuteTickThickness
                } else {
                    stopX = UiHelper.sinWave(radian, modeHandLimit, cx.toFloat())
                    stopY = UiHelper.cosWave(radian, modeHandLimit, cy.toFloat())
                    paint.strokeWidth = modeTickThickness
                }
                canvas.drawLine(
                    UiHelper.sinWave(radian, minuteHandLimit, cx.toFloat()),
                    UiHelper.cosWave(radian, minuteHandLimit, cy.toFloat()),
                    stopX,
                    stopY,
                    paint
                )

                // Only five-minute positions carry numerals: i = 15 prints "15" on the outer ring
                // and hour 3 on the inner ring, and i = 0 prints "00" and 12.
                if (adjust == 0) {
                    // Draw the minutes on the outer ring
                    var textX = UiHelper.sinWave(radian, tickRadius, cx.toFloat())
                    var textY = UiHelper.cosWave(radian, tickRadius, cy.toFloat())

                    val modeText = i.toString()
                    // ascent is negative, so subtracting half of ascent plus 0.9 of descent lowers
                    // the baseline and centres the glyphs vertically on the ring point.
                    canvas.drawText(
                        DigitLocalizer.localize(context, if (i == 0) "00" else modeText),
                        textX,
                        textY - (paint.ascent() + (paint.descent() * 0.9f)) / 2f,
                        paint
                    )

                    // Draw the hours
                    val hh = i / 5
                    val mode = if (hh == 0) 12 else hh
                    val modeText2 = mode.toString()

                    textX = UiHelper.sinWave(radian, numberRadius, cx.toFloat())
                    textY = UiHelper.cosWave(radian, numberRadius, cy.toFloat())
                    canvas.drawText(
                        DigitLocalizer.localize(context, modeText2),
                        textX,
                        textY - (paint.ascent() + (paint.descent() * 0.9f)) / 2f,
                        paint
                    )
                }
            }

            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            paint.textSize = faceRadius / 9f
            // Falls back to the app string when no label is stored. The label is drawn centred,
            // innerRadius above the centre, in the label color.
            val label = Preferences.getInstance()!!
                .getValue(context.getString(R.string.prefKeyLabel), context.getString(R.string.prilavex)) as String
            // Offset of the label above the center; also the tail end of the hands
            val innerRadius = faceRadius * 0.35F
            canvas.drawText(
                label,
                cx.toFloat(),
                cy - innerRadius,
                paint
            )
            paint.color = Color.BLACK
            paint.textSize = faceRadius / 13f
            val rect = RectF(cx + faceRadius * 0.42f, cy - faceRadius * 0.085f, cx + faceRadius * 0.60f, cy + faceRadius * 0.095f)
            // The gradient runs vertically from the box top to the centre line, mirrored beyond,
            // in near-white shades. It is used only for the first outline of each date box.
            val shader = LinearGradient(0f, rect.top, 0f, cy.toFloat(), Color.rgb(245, 245, 245), Color.WHITE, Shader.TileMode.MIRROR)
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyDateColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            // Set after the color, so the date boxes and the three date strings are drawn at alpha
            // 192; later color assignments replace this alpha.
            paint.alpha = 192
            // Each box is stroked twice: first with the gradient shader at the stroke width left
            // over from the tick loop, then plainly at strokeHand. This first box spans 0.42R to
            // 0.60R right of centre, around the day-of-month text at 0.5R.
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                paint.shader = shader
                paint.style = Paint.Style.STROKE
                canvas.drawRect(rect, paint)
                paint.shader = null
                paint.strokeWidth = strokeHand
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeHand
                canvas.drawRect(rect, paint)
            }
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                // The second box spans 0.17R to 0.42R right of centre, around the weekday text at
                // 0.3R.
                rect.set(cx + faceRadius * 0.17f, cy - faceRadius * 0.085f, cx + faceRadius * 0.42f, cy + faceRadius * 0.095f)
                paint.shader = shader
                paint.style = Paint.Style.STROKE
                canvas.drawRect(rect, paint)
                paint.shader = null
                paint.strokeWidth = strokeHand
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeHand
                canvas.drawRect(rect, paint)
            }
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                // The third box lies left of centre, in the same height band.
                rect.set(cx - faceRadius * 0.2f, cy - faceRadius * 0.085f, cx - faceRadius * 0.5f, cy + faceRadius * 0.095f)
                paint.shader = shader
                paint.style = Paint.Style.STROKE
                canvas.drawRect(rect, paint)
                paint.shader = null
                paint.strokeWidth = strokeHand
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeHand
                canvas.drawRect(rect, paint)
            }
            // Back to FILL so the following text is solid rather than outlined. One Calendar
            // snapshot serves every date, time and hand below, so they all show the same moment.
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            val calodr = Calendar.getInstance(Locale.getDefault())
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                val dateFormat0 = SimpleDateFormat("EE", Locale.getDefault())
                paint.textSize = faceRadius / 9f
                // The baseline is cy minus (ascent + descent/2)/2, which places the text roughly
                // centred on the horizontal axis.
                canvas.drawText(
                    dateFormat0.format(calodr.time).uppercase(Locale.getDefault()),
                    cx + faceRadius * 0.3f,
                    cy - (paint.ascent() + (paint.descent()) / 2f) / 2f, paint
                )
            }
            // Uses the text size set in the weekday block, which runs whenever the date is shown.
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                val dateFormat1 = SimpleDateFormat("dd", Locale.getDefault())
                canvas.drawText(
                    DigitLocalizer.localize(context, dateFormat1.format(calodr.time)),
                    cx + faceRadius / 2f,
                    cy - (
                            paint.ascent() +
                                    (paint.descent()) / 2f
                                    ) / 2f,
                    paint
                )
            }
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                val dateFormat2 = SimpleDateFormat("MMM", Locale.getDefault())
                paint.textSize = faceRadius / 9f
                canvas.drawText(
                    dateFormat2.format(calodr.time).uppercase(Locale.getDefault()),
                    cy - innerRadius,
                    cy - (paint.ascent() + (paint.descent()) / 2f) / 2f,
                    paint
                )
            }
            // The color is set before the switch check, which also resets the alpha 192 used by
            // the date.
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDigitalClock), true) as Boolean) {
                val is24HourFormat = DateFormat.is24HourFormat(context)
                // Follows the system 12/24-hour setting: 14:07 gives "14:07" or "02:07".
                val dateFormat = if (is24HourFormat) {
                    SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    SimpleDateFormat("hh:mm", Locale.getDefault());
                }

                val timeStr = dateFormat.format(calodr.time)
                paint.textAlign = Paint.Align.CENTER
                paint.textSize = faceRadius / 7F
                canvas.drawText(
                    DigitLocalizer.localize(context, timeStr),
                    cx.toFloat(),
                    cy + faceRadius * 0.4f, paint
                )
                // A marker text longer than two characters is replaced by AM or PM from
                // HOUR_OF_DAY; for example, hour 13 gives PM.
                if (!is24HourFormat) {
                    var amPmLabelStr = SimpleDateFormat("a", Locale.getDefault())
                        .format(calodr.time)
                    if (amPmLabelStr.length > 2) {
                        amPmLabelStr = if (calodr.get(Calendar.HOUR_OF_DAY) < 12) {
                            "AM"
                        } else {
                            "PM"
                        }
                    }
                    // Measured while textSize is still R/7, before it shrinks to R/13, so the
                    // marker starts just right of the centred time's right edge. Its baseline at
                    // 0.355R sits a little above the time's baseline at 0.4R.
                    val timeStrWidth = paint.measureText(timeStr)
                    paint.textSize = faceRadius / 13f
                    paint.textAlign = Paint.Align.LEFT
                    canvas.drawText(amPmLabelStr, timeStrWidth / 2f + cx, cy + faceRadius * 0.355f, paint)
                }
            }

            // With diameter 300, the hour hand is 75 long and 10 wide, and the minute hand is 105
            // long and 7 wide. The accent strokes are 6 and 4.2 wide, and the cap radii are 9 and
            // 6.
            val hourHandLength = faceRadius * 0.5f
            val minuteHandLength = faceRadius * 0.7f
            val capCircleRadius = faceRadius * 0.06f
            val secRadius = faceRadius * 0.04f
            val minThickness = (diameter / 30).toFloat()
            val secThickness = (diameter / 40).toFloat()
            val shadowRadius = (diameter / 150).toFloat()
            val shadowDx = (diameter / 200).toFloat()
            val secondHandThicknessOffset = minThickness * 0.6f
            val secondHandTailLengthRatio = secThickness * 0.6f
            // The shadow uses blur shadowDx, an offset of shadowRadius on both axes and
            // semi-transparent black. It is cleared before each accent stroke, so only the main
            // hand bodies and the white cap cast it.
            paint.setShadowLayer(shadowDx, shadowRadius, shadowRadius, Color.argb(128, 0, 0, 0))

            // Draw hour hand
            paint.color = Color.BLACK
            val minutes = calodr.get(Calendar.MINUTE).toFloat()
            // HOUR_OF_DAY is used directly: 14:30 gives (14 + 0.5) × 30 = 435°, which points the
            // same way as 75°, the 2:30 position.
            val minAngle = ((calodr.get(Calendar.HOUR_OF_DAY) + minutes / 60.0f) * 360f / 12.0f)
            val minRadianAngle = minAngle * 0.017453292f
            val minuteHandStartX = UiHelper.sinWave(minRadianAngle, hourHandLength, cx.toFloat())
            val minuteHandStartY = UiHelper.cosWave(minRadianAngle, hourHandLength, cy.toFloat())

            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeWidth = minThickness
            paint.color = Preferences.getInstance()!!
                .getValue(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int

            // Drawn from the tip to the centre in the hands color, over the shadow.
            canvas.drawLine(minuteHandStartX, minuteHandStartY, cx.toFloat(), cy.toFloat(), paint)
            paint.clearShadowLayer()

            paint.color = Preferences.getInstance()!!
                .getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            paint.strokeWidth = secondHandThicknessOffset
            // The accent stroke runs from the tip back to innerRadius (0.35R) along the same
            // angle, leaving the inner part of the hand uncovered.
            val tailX = UiHelper.sinWave(minRadianAngle, innerRadius, cx.toFloat())
            val tailY = UiHelper.cosWave(minRadianAngle, innerRadius, cy.toFloat())
            canvas.drawLine(minuteHandStartX, minuteHandStartY, tailX, tailY, paint)
            paint.strokeCap = Paint.Cap.SQUARE
            // Midpoint between innerRadius and the tip: (0.5R − 0.35R)/2 + 0.35R = 0.425R, or
            // 63.75 for R = 150. The square-capped segment from there to innerRadius gives the
            // inner half of the accent a flat end.
            var tickEnd = (hourHandLength - innerRadius) / 2f + innerRadius
            canvas.drawLine(
                    UiHelper.sinWave(minRadianAngle, tickEnd, cx.toFloat()),
                    UiHelper.cosWave(minRadianAngle, tickEnd, cy.toFloat()),
                    tailX,
                    tailY,
                    paint
            )

            // Draw minute hand
            paint.color = Color.BLACK
            paint.strokeCap = Paint.Cap.ROUND
            paint.color = Preferences.getInstance()!!
                .getValue(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            paint.setShadowLayer(shadowDx, shadowRadius, shadowRadius, Color.argb(128, 0, 0, 0))

            // The minute hand uses whole minutes only, 6° each, so it jumps once a minute; 45
            // minutes gives 270°.
            val mintueRadianAngle = (calodr.get(Calendar.MINUTE).toFloat()) * 6f * 0.017453292f
            val minuteHandStartX2 = UiHelper.sinWave(mintueRadianAngle, minuteHandLength, cx.toFloat())
            val minuteHandStartY2 = UiHelper.cosWave(mintueRadianAngle, minuteHandLength, cy.toFloat())
            paint.strokeWidth = secThickness
            canvas.drawLine(minuteHandStartX2, minuteHandStartY2, cx.toFloat(), cy.toFloat(), paint)
            paint.clearShadowLayer()
            paint.color = Preferences.getInstance()!!
                .getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            paint.strokeWidth = secondHandTailLengthRatio
            val minuteHandTailX = UiHelper.sinWave(mintueRadianAngle, innerRadius, cx.toFloat())
            val minuteHandTailY = UiHelper.cosWave(mintueRadianAngle, innerRadius, cy.toFloat())
            canvas.drawLine(minuteHandStartX2, minuteHandStartY2, minuteHandTailX, minuteHandTailY, paint)
            paint.strokeCap = Paint.Cap.SQUARE
            // Same midpoint rule as the hour hand: 0.525R, or 78.75 for R = 150.
            tickEnd = (minuteHandLength - innerRadius) / 2f + innerRadius
            canvas.drawLine(
                UiHelper.sinWave(mintueRadianAngle, tickEnd, cx.toFloat()), UiHelper.cosWave(mintueRadianAngle, tickEnd, cy.toFloat()),
                minuteHandTailX, minuteHandTailY, paint
            )
            // The white cap is drawn first with shadow, then the smaller accent-colored disc on
            // top without shadow, covering the point where the hands meet.
            paint.color = Color.WHITE
            paint.strokeCap = Paint.Cap.ROUND
            paint.setShadowLayer(shadowDx, shadowRadius, shadowRadius, Color.argb(128, 0, 0, 0))
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), capCircleRadius, paint)
            paint.color = Preferences.getInstance()!!
                .getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            paint.clearShadowLayer()
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), secRadius, paint)
        }


        /**
         * The centre comes from the canvas size, not the face bitmap, matching the centre that
         * drawBitmapCentered uses. Lengths scale with diameter rather than radius: for 300, the
         * tip sits 108 from centre at width 3, the opposite stub reaches 60 at width 6, and the
         * cap has radius 6. A null canvas throws.
         */
        fun drawSecondHand(
            context: Context,
            canvas: Canvas?,
            diameter: Int
        ) {
            val shadowRadius = (diameter / 150).toFloat()
            val shadowDx = (diameter / 200).toFloat()

            val secondHandRadius = diameter * 0.2f
            val secondHandTailLength = diameter * 0.36f
            val secondHandTailThickness = (diameter / 100).toFloat()

            val secondHandThickness = (diameter / 50).toFloat()
            val cx = (canvas!!.width / 2).toFloat()
            val cy = (canvas.height / 2).toFloat()
            val secondHandCapRadius = diameter * 0.02f

            val calodr = Calendar.getInstance(Locale.getDefault())
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.strokeCap = Paint.Cap.ROUND
            paint.color = Preferences.getInstance()!!
                .getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            paint.setShadowLayer(shadowDx, shadowRadius, shadowRadius, Color.argb(128, 0, 0, 0))

            // Whole seconds times 6°; for example, 45 s gives 270°.
            val secondHandAngle = calodr.get(Calendar.SECOND) * 6

            val secondRadianAngle = secondHandAngle * 0.017453292f
            val secondHandTipX = UiHelper.sinWave(secondRadianAngle, secondHandTailLength, cx)
            val secondHandTipY = UiHelper.cosWave(secondRadianAngle, secondHandTailLength, cy)
            paint.strokeWidth = secondHandTailThickness
            canvas.drawLine(secondHandTipX, secondHandTipY, cx, cy, paint);

            // Adding π points the shorter, thicker counterweight stub exactly opposite the tip.
            val secondHandBaseRadianAngle = secondRadianAngle + PI.toFloat()
            val secondHandBaseX = UiHelper.sinWave(secondHandBaseRadianAngle, secondHandRadius, cx)
            val secondHandBaseY = UiHelper.cosWave(secondHandBaseRadianAngle, secondHandRadius, cy)
            paint.strokeWidth = secondHandThickness
            canvas.drawLine(secondHandBaseX, secondHandBaseY, cx, cy, paint)

            paint.color = Preferences.getInstance()!!
                .getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            // The shadow is dropped only for the cap, so both hand segments cast it.
            paint.clearShadowLayer()
            canvas.drawCircle(cx, cy, secondHandCapRadius, paint)
        }

        /**
         * Treats the bitmap as a square whose side is its height: the source is the top-left
         * height×height region, drawn centred. For a 1080×1920 canvas and an 800-pixel bitmap, l =
         * 140 and t = 560. A canvas smaller than the bitmap gives negative offsets, cropping
         * evenly on both sides. Either null argument throws.
         */
        fun drawBitmapCentered(canvas: Canvas?, bitmap: Bitmap?) {
            val bmpCropSize = bitmap!!.height
            val l = (canvas!!.width - bmpCropSize) / 2
            val t = (canvas.height - bmpCropSize) / 2
            val paint = Paint()
            paint.isAntiAlias = true
            canvas.drawBitmap(bitmap, Rect(0, 0, bmpCropSize, bmpCropSize),
                Rect(l, t, bmpCropSize + l, bmpCropSize + t), paint)
        }
    }
}
