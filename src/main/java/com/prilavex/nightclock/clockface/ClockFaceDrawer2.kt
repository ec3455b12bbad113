/*
 * Renders an analog night clock with the Android Canvas. drawClockFace clears a caller-supplied
 * bitmap and paints everything except the second hand: background disc, ticks, hour numbers,
 * label, date boxes, digital time, hour and minute hands, and centre discs. drawSecondHand paints
 * only the second hand onto a canvas, and drawBitmapCentered copies a square bitmap into the
 * middle of a canvas. Every colour, the font and the show-date and show-digital switches are read
 * from Preferences on each call. Sizes are fractions of halfSize taken from canvasSize, while
 * drawClockFace centres on the bitmap height and drawSecondHand on the canvas midpoint; these
 * agree when the bitmap is canvasSize square and placed with drawBitmapCentered.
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
 * Holds only companion functions that keep no state between calls; each one builds its own Paint.
 */
class ClockFaceDrawer2 {
    companion object {
        /**
         * Uses a single Calendar snapshot, so the hands, date and digital text all show the same
         * moment. Throws through the !! operators on a null bitmap or a missing Preferences or app
         * instance. Radii come from canvasSize but the centre comes from the bitmap height, so the
         * disc is centred only when the bitmap is canvasSize tall.
         */
        fun drawClockFace(context: Context, bitmap: Bitmap?, canvasSize: Int) {
            val center = (bitmap!!.height / 2).toFloat()
            // Wiping to transparent keeps the corners outside the disc see-through and removes
            // whatever an earlier call drew on a reused bitmap.
            bitmap.eraseColor(Color.TRANSPARENT)
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.isAntiAlias = true

            //set font Typeface
            val fontType = context.getString(R.string.prefKeyFontStyle)
            // The stored font index defaults to 0; the as Int cast throws if the preference holds
            // another type.
            paint.typeface =
                AppNightClocks.getInstance()!!.loadTypeface(Preferences.getInstance()!!.getValue(fontType, 0) as Int)

            // halfSize uses integer division, so an odd canvasSize loses half a pixel; for
            // example, 1001 gives 500.
            val halfSize = (canvasSize / 2).toFloat()
            val clockRadius = halfSize * 0.95f
            // The number 10 sits on a slightly smaller ring than the other hours, 0.7 instead of
            // 0.709 of halfSize.
            val hourHandOneTenRadius = halfSize * 0.7f
            val hourHandRadius = halfSize * 0.709f
            // These widths also truncate: canvasSize 1000 gives 13 px hour ticks (1000/75 = 13.3)
            // and 5 px minute ticks (1000/175 = 5.7).
            val hourHandHeight = (canvasSize / 75).toFloat()
            val minuteHandHeight = (canvasSize / 175).toFloat()
            val hourNumberSize = canvasSize / 9.5f

            val backgroundColor = context.getString(R.string.prefKeyBackGroundColor)
            paint.color = Preferences.getInstance()!!.getValue(
                backgroundColor, ContextCompat.getColor(
                    context,
                    R.color.colorBlack
                )
            ) as Int
            // Filled background disc at 95% of halfSize, in the background colour with black as
            // the default.
            canvas.drawCircle(center, center, clockRadius, paint)
            paint.shader = null
            paint.color = Color.WHITE
            paint.color = Color.BLACK
            paint.strokeCap = Paint.Cap.ROUND
            // draw all 60 minutes ticks and write hours next to them
            paint.textSize = hourNumberSize
            // Centre alignment places each hour number horizontally centred on its computed x.
            paint.textAlign = Paint.Align.CENTER

            val numColor = context.getString(R.string.prefKeyNumberColor)
            paint.color = Preferences.getInstance()!!.getValue(
                numColor, ContextCompat.getColor(
                    context,
                    R.color.colorWhite
                )
            ) as Int
            for (i in 0..59) {
                // Every tick starts at 0.90 of halfSize and runs inward, to 0.84 at hour positions
                // and 0.85 elsewhere. With halfSize 500 that makes hour ticks 30 px and minute
                // ticks 25 px long.
                val innerRadius = halfSize * 0.90f
                val outerRadius = halfSize * 0.84f
                val innerSmallRadius = halfSize * 0.85f
                // 0.017453292 is one degree in radians
                val degree = i * 6 * 0.017453292f

                var startX: Float
                var startY: Float
                var stopX: Float
                var stopY: Float

                val mod5 = i % 5
                // thicker and longer lines at hours
                if (mod5 == 0) {
                    stopX = UiHelper.sinWave(degree, outerRadius, center)
                    stopY = UiHelper.cosWave(degree, outerRadius, center)
                    paint.strokeWidth = hourHandHeight
                } else {
                    // short lines at minutes
                    stopX = UiHelper.sinWave(degree, innerSmallRadius, center)
                    stopY = UiHelper.cosWave(degree, innerSmallRadius, center)
                    paint.strokeWidth = minuteHandHeight
                }
                startX = UiHelper.sinWave(degree, innerRadius, center)
                startY = UiHelper.cosWave(degree, innerRadius, center)

                // The stroke width set in the branch above stays on the paint, so the last tick (i
                // = 59, a minute tick) leaves minuteHandHeight in place for later strokes.
                canvas.drawLine(startX, startY, stopX, stopY, paint)

                if (mod5 == 0) {
                    // i takes the values 0, 5, …, 55, giving hour numbers 0 to 11; 0 is shown as
                    // 12, at the same angle as the first tick.
                    var hourNumber = i / 5
                    if (hourNumber == 0) {
                        hourNumber = 12
                    }
                    val numberRadius = if (hourNumber == 10) hourHandOneTenRadius else hourHandRadius
                    val x = UiHelper.sinWave(degree, numberRadius, center)
                    val y = UiHelper.cosWave(degree, numberRadius, center)

                    // shift the baseline so the number sits around (x, y)
                    val vOffset = (paint.ascent() + paint.descent() * 0.90f) / 2
                    canvas.drawText(
                        DigitLocalizer.localize(context, hourNumber.toString()),
                        x,
                        y - vOffset,
                        paint
                    )
                }
            }

            // Hour hand is 0.55 and minute hand 0.75 of halfSize. Both coloured inner stripes end
            // at the shared tail radius of 0.35.
            val hoursHandLength = halfSize * 0.55f
            val minutesHandLength = halfSize * 0.75f
            val centerCircleRadius = halfSize * 0.06f
            val hourCenterCircleRadiusInner = halfSize * 0.04f
            val hourCenterCircleStroke = halfSize * 0.007f
            // With canvasSize 1000 these give hand widths of 33 and 25 px, a 6 px shadow offset, a
            // 5 px shadow blur and a 76 px digital font.
            val hourHandThickness = (canvasSize / 30).toFloat()
            val minuteHandThickness = (canvasSize / 40).toFloat()
            val shadowCircle = (canvasSize / 150).toFloat()
            val shadowRadius = (canvasSize / 200).toFloat()
            val digitalfontSize = (canvasSize / 13).toFloat()
            val secondHandSizeRatio = 0.60f

            // Each stripe is 60% of its hand's width, for example 19.8 px inside a 33 px hour
            // hand, leaving hand colour visible on both sides.
            val hourHandBackLength = hourHandThickness * secondHandSizeRatio
            val minuteHandBackLength = minuteHandThickness * secondHandSizeRatio

            val minuteHandTailLength = halfSize * 0.35f

            val calendar = Calendar.getInstance(Locale.getDefault())

            paint.textAlign = Paint.Align.CENTER

            val dateColor = context.getString(R.string.prefKeyDateColor)
            paint.color = Preferences.getInstance()!!.getValue(
                dateColor, ContextCompat.getColor(
                    context,
                    R.color.colorWhite
                )
            ) as Int

            val labelColor = context.getString(R.string.prefKeyLabelColor)
            // This label colour replaces the date colour assigned just before, and it is what the
            // label is drawn in.
            paint.color = Preferences.getInstance()!!.getValue(
                labelColor, ContextCompat.getColor(
                    context,
                    R.color.colorWhite
                )
            ) as Int
            // halfSize/9, for example 55.6 px for halfSize 500; the weekday, day and month text
            // reuse it.
            val labelTextSize = halfSize / 9.0f
            paint.textSize = labelTextSize

            // custom label above the center
            val labelKey = context.getString(R.string.prefKeyLabel)
            // The label preference defaults to the prilavex string resource.
            val label = Preferences.getInstance()!!.getValue(labelKey, context.getString(R.string.prilavex))
            // The label baseline sits 0.35·halfSize above the centre, y = 325 for halfSize and
            // center 500. The same value is reused later as the month's x coordinate.
            val yOffset = center - minuteHandTailLength
            canvas.drawText(label, center, yOffset, paint)

            paint.color = Color.BLACK
            // This smaller size is used only for the AM/PM marker.
            val textSize = halfSize / 13f
            paint.textSize = textSize

            // All date boxes share these top and bottom edges, 0.085 above to 0.095 below the
            // centre. The first box spans 0.42 to 0.6 of halfSize right of centre and frames the
            // day of month.
            val boxLeft = 0.42f * halfSize + center
            val boxTop = center - 0.085f * halfSize
            val boxBottom = center + 0.095f * halfSize
            var recContainer = RectF(
                boxLeft,
                boxTop,
                center + 0.6f * halfSize,
                boxBottom
            )

            val middlecolor = Color.rgb(245, 245, 245)
            val endcolor = Color.WHITE
            // Vertical gradient from near-white at the box top to white at the centre line; MIRROR
            // reflects it below the centre so the bottom edge matches the top.
            val dategradient = LinearGradient(
                0f, recContainer.top,
                0f, center,
                middlecolor, endcolor, Shader.TileMode.MIRROR
            )

            // While a shader is set, Paint takes colour from the shader but still applies the
            // paint's alpha. The 192 set next therefore makes the gradient outline partly
            // transparent.
            paint.color = Preferences.getInstance()!!.getValue(
                dateColor, ContextCompat.getColor(
                    context,
                    R.color.colorWhite
                )
            ) as Int
            paint.alpha = 192

            val dateKey = context.getString(R.string.prefKeyShowDate)

            // right part of box
            if (Preferences.getInstance()!!.getValue(dateKey, true) as Boolean) {
                // Each box is stroked twice. The first pass uses the gradient and the stroke width
                // still on the paint (minuteHandHeight from the last tick). The second pass draws
                // on top in the plain date colour at hourCenterCircleStroke, 0.007 of halfSize.
                paint.shader = dategradient
                paint.style = Paint.Style.STROKE
                canvas.drawRect(recContainer, paint)

                paint.shader = null
                paint.strokeWidth = hourCenterCircleStroke
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = hourCenterCircleStroke
                canvas.drawRect(recContainer, paint)
            }

            // middle part of box
            if (Preferences.getInstance()!!.getValue(dateKey, true) as Boolean) {
                // The weekday frame spans 0.17 to 0.42 of halfSize right of centre, so its right
                // edge is the day box's left edge.
                recContainer = RectF(
                    0.17f * halfSize + center,
                    boxTop,
                    boxLeft,
                    boxBottom
                )
                paint.shader = dategradient
                paint.style = Paint.Style.STROKE
                canvas.drawRect(recContainer, paint)

                paint.shader = null
                paint.strokeWidth = hourCenterCircleStroke
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = hourCenterCircleStroke
                canvas.drawRect(recContainer, paint)
            }

            // left part of box
            if (Preferences.getInstance()!!.getValue(dateKey, true) as Boolean) {
                // The month frame lies between 0.2 and 0.5 of halfSize left of the centre.
                recContainer = RectF(
                    center - 0.2f * halfSize,
                    boxTop,
                    center - 0.5f * halfSize,
                    boxBottom
                )

                paint.shader = dategradient
                paint.style = Paint.Style.STROKE
                canvas.drawRect(recContainer, paint)

                paint.shader = null
                paint.strokeWidth = hourCenterCircleStroke
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = hourCenterCircleStroke
                canvas.drawRect(recContainer, paint)
            }

            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL

            // Assigning color also replaces the alpha, so the 192 used for the outlines does not
            // carry over to the date text.
            paint.color = Preferences.getInstance()!!.getValue(
                dateColor, ContextCompat.getColor(
                    context,
                    R.color.colorWhite
                )
            ) as Int

            // Each date item re-reads the same show-date switch, which defaults to true.
            if (Preferences.getInstance()!!.getValue(dateKey, true) as Boolean) {
                // custom Date format
                val dateDay = SimpleDateFormat("EE", Locale.getDefault())
                paint.textSize = labelTextSize

                val day: String = dateDay.format(calendar.time)
                // EE yields the locale's short weekday name. Its x of 0.30·halfSize right of
                // centre falls near the middle of the weekday box. The y formula lowers the
                // baseline below the centre line: ascent -40 and descent 10 give (-40 + 5)/2 =
                // -17.5, so the baseline is 17.5 px below center.
                canvas.drawText(
                    day.uppercase(Locale.getDefault()),
                    0.30f * halfSize + center,
                    center - (paint.ascent() + paint.descent() / 2) / 2,
                    paint
                )
            }

            if (Preferences.getInstance()!!.getValue(dateKey, true) as Boolean) {
                // date
                val dateDate = SimpleDateFormat("dd", Locale.getDefault())
                // dd is the zero-padded day of month, passed through DigitLocalizer. Its x of
                // 0.5·halfSize right of centre falls inside the day box (0.42 to 0.6), and the
                // text size is still labelTextSize from the weekday step.
                canvas.drawText(
                    DigitLocalizer.localize(context, dateDate.format(calendar.time)),
                    halfSize / 2.0f + center,
                    center - (paint.ascent() + paint.descent() / 2) / 2,
                    paint
                )
            }

            if (Preferences.getInstance()!!.getValue(dateKey, true) as Boolean) {
                val dateMonth = SimpleDateFormat("MMM", Locale.getDefault())
                paint.textSize = labelTextSize
                val month: String = dateMonth.format(calendar.time)

                // The month's x is yOffset, center - 0.35·halfSize, which falls midway in the
                // month box; with halfSize 500 that is x = 325.
                canvas.drawText(
                    month.uppercase(Locale.getDefault()),
                    yOffset,
                    center - (paint.ascent() + paint.descent() / 2) / 2,
                    paint
                )
            }

            // display time digitally
            val digitalColor = context.getString(R.string.prefKeyDigitalClockColor)
            paint.color = Preferences.getInstance()!!.getValue(
                digitalColor, ContextCompat.getColor(
                    context,
                    R.color.colorWhite
                )
            ) as Int

            val digitalKey = context.getString(R.string.prefKeyShowDigitalClock)

            if (Preferences.getInstance()!!.getValue(digitalKey, true) as Boolean) {
                // The system 12/24-hour setting chooses between HH:mm (00–23) and hh:mm (01–12);
                // 15:07 shows as 15:07 or 03:07.
                val is24HourFormat = DateFormat.is24HourFormat(context)
                val simpleDateFormat = if (is24HourFormat) {
                    SimpleDateFormat("HH:mm", Locale.getDefault())
                } else {
                    SimpleDateFormat("hh:mm", Locale.getDefault())
                }
                val currentTime = simpleDateFormat.format(calendar.time)
                paint.textAlign = Paint.Align.CENTER
                paint.textSize = digitalfontSize
                // Centred horizontally, with its baseline 0.40 of halfSize below the centre.
                canvas.drawText(
                    DigitLocalizer.localize(context, currentTime),
                    center,
                    halfSize * 0.40f + center,
                    paint
                )

                if (!is24HourFormat) {
                    var amOrPm = SimpleDateFormat("a", Locale.getDefault()).format(calendar.time)
                    // fall back to AM/PM where the locale's marker is longer
                    if (amOrPm.length > 2) {
                        // HOUR_OF_DAY below 12 means 0–11, giving AM; 12–23 give PM.
                        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) amOrPm = "AM" else amOrPm = "PM"
                    }

                    // The width is measured while the paint still has the digital font size, so
                    // timeWidth/2 + center is the right end of the centred time string. The marker
                    // starts there, left-aligned and smaller, with its baseline at 0.355 instead
                    // of 0.40 of halfSize so it sits raised.
                    val timeWidth = paint.measureText(currentTime)
                    paint.textSize = textSize
                    paint.textAlign = Paint.Align.LEFT
                    canvas.drawText(amOrPm, timeWidth / 2 + center, halfSize * 0.355f + center, paint)
                }
            }

            // Half-transparent black shadow, offset down-right by shadowCircle and blurred by
            // shadowRadius. It is set for each hand body and cleared before the stripes, so only
            // the outer shapes cast shadows.
            val shadowColor = Color.argb(128, 0, 0, 0)
            paint.setShadowLayer(shadowRadius, shadowCircle, shadowCircle, shadowColor)
            paint.color = Color.BLACK

            // hour hand
            val minuteHand = calendar.get(Calendar.MINUTE).toFloat()
            // 30 degrees per hour plus the minute fraction, converted to radians. HOUR_OF_DAY runs
            // 0–23: 15:30 gives 465 degrees, the same direction as 105 degrees, which is 3:30.
            val phi_hour =
                0.017453292f * (360.0f * (calendar.get(Calendar.HOUR_OF_DAY) + minuteHand / 60.0f) / 12.0f)
            val hourX = UiHelper.sinWave(phi_hour, hoursHandLength, center)
            val hourY = UiHelper.cosWave(phi_hour, hoursHandLength, center)
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeWidth = hourHandThickness

            // One preference key colours both the hour and the minute hand bodies.
            val hourColor = context.getString(R.string.prefKeyMinuteHoursColor)
            paint.color = Preferences.getInstance()!!.getValue(
                hourColor,
                ContextCompat.getColor(context, R.color.colorWhite)
            ) as Int

            // The hand body runs from the tip to the centre with round caps.
            canvas.drawLine(hourX, hourY, center, center, paint)
            paint.clearShadowLayer()

            // coloured inner part of the hour hand
            val secondColor = context.getString(R.string.prefKeySecondColor)
            // The stripe uses the second-hand colour, red by default.
            paint.color = Preferences.getInstance()!!.getValue(
                secondColor, ContextCompat.getColor(
                    context,
                    R.color.colorRed
                )
            ) as Int
            paint.strokeWidth = hourHandBackLength
            val hourTailX = UiHelper.sinWave(phi_hour, minuteHandTailLength, center)
            val hourTailY = UiHelper.cosWave(phi_hour, minuteHandTailLength, center)
            // The stripe runs from the tip to the tail radius, leaving the part nearer the centre
            // in the hand colour.
            canvas.drawLine(hourX, hourY, hourTailX, hourTailY, paint)
            paint.strokeCap = Paint.Cap.SQUARE
            // hourMidRadius lies halfway between tail and tip, 0.45·halfSize. Redrawing from there
            // to the tail with a square cap gives the stripe a flat inner end while the tip keeps
            // its round cap.
            val hourMidRadius = (hoursHandLength - minuteHandTailLength) / 2.0f + minuteHandTailLength
            canvas.drawLine(
                UiHelper.sinWave(phi_hour, hourMidRadius, center),
                UiHelper.cosWave(phi_hour, hourMidRadius, center),
                hourTailX,
                hourTailY,
                paint
            )

            // minute hand
            paint.color = Color.BLACK
            paint.strokeCap = Paint.Cap.ROUND
            paint.color = Preferences.getInstance()!!.getValue(
                hourColor,
                ContextCompat.getColor(context, R.color.colorWhite)
            ) as Int
            paint.setShadowLayer(shadowRadius, shadowCircle, shadowCircle, shadowColor)

            // 6 degrees per minute with no seconds fraction, so minute 20 gives 120 degrees and
            // the hand moves once a minute.
            val phi_Minute = 6.0f * minuteHand * 0.017453292f
            val minuteX = UiHelper.sinWave(phi_Minute, minutesHandLength, center)
            val minuteY = UiHelper.cosWave(phi_Minute, minutesHandLength, center)
            paint.strokeWidth = minuteHandThickness
            canvas.drawLine(minuteX, minuteY, center, center, paint)
            paint.clearShadowLayer()

            // coloured inner part of the minute hand
            paint.color = Preferences.getInstance()!!.getValue(
                secondColor, ContextCompat.getColor(
                    context,
                    R.color.colorRed
                )
            ) as Int
            paint.strokeWidth = minuteHandBackLength
            val minuteTailX = UiHelper.sinWave(phi_Minute, minuteHandTailLength, center)
            val minuteTailY = UiHelper.cosWave(phi_Minute, minuteHandTailLength, center)
            canvas.drawLine(minuteX, minuteY, minuteTailX, minuteTailY, paint)
            paint.strokeCap = Paint.Cap.SQUARE
            // minuteMidRadius is 0.55·halfSize, halfway between 0.35 and 0.75, and squares off the
            // stripe's inner end the same way as on the hour hand.
            val minuteMidRadius = (minutesHandLength - minuteHandTailLength) / 2.0f + minuteHandTailLength
            canvas.drawLine(
                UiHelper.sinWave(phi_Minute, minuteMidRadius, center),
                UiHelper.cosWave(phi_Minute, minuteMidRadius, center),
                minuteTailX,
                minuteTailY,
                paint
            )

            // center circles
            paint.color = Color.WHITE
            // A white 0.06·halfSize disc with shadow covers where the hands meet. The
            // 0.04·halfSize disc in the second colour is drawn over it without shadow, leaving a
            // white ring 0.02·halfSize wide.
            paint.strokeCap = Paint.Cap.ROUND
            paint.setShadowLayer(shadowRadius, shadowCircle, shadowCircle, shadowColor)
            canvas.drawCircle(center, center, centerCircleRadius, paint)

            paint.color = Preferences.getInstance()!!.getValue(
                secondColor, ContextCompat.getColor(
                    context,
                    R.color.colorRed
                )
            ) as Int
            paint.clearShadowLayer()
            canvas.drawCircle(center, center, hourCenterCircleRadiusInner, paint)
        }

        /**
         * Reads the seconds from a fresh Calendar, so each call shows the current second. Lengths
         * and widths come from canvasSize, but the pivot is the canvas midpoint. The canvas must
         * be non-null.
         */
        fun drawSecondHand(context: Context, canvas: Canvas?, canvasSize: Int) {
            val halfSize = (canvasSize / 2).toFloat()
            val secondsHandLength = 0.80f * halfSize
            val secondHandBackLength = halfSize * 0.30f
            val secondHandThickness = (canvasSize / 100).toFloat()
            val secondHandBackThickness = (canvasSize / 50).toFloat()

            val cx = (canvas!!.width / 2).toFloat()
            val cy = (canvas.height / 2).toFloat()
            val hourCenterCircleRadiusInner = halfSize * 0.04f
            val shadowCircle = (canvasSize / 150).toFloat()
            val shadowRadius = (canvasSize / 200).toFloat()

            val calendar = Calendar.getInstance(Locale.getDefault())

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.strokeCap = Paint.Cap.ROUND

            val secondColor = context.getString(R.string.prefKeySecondColor)
            paint.color = Preferences.getInstance()!!.getValue(
                secondColor, ContextCompat.getColor(
                    context,
                    R.color.colorRed
                )
            ) as Int
            paint.setShadowLayer(shadowRadius, shadowCircle, shadowCircle, Color.argb(128, 0, 0, 0))

            // 0.017453292 is one degree in radians
            val phi_second = calendar.get(Calendar.SECOND) * 6 * 0.017453292f

            // Front part of second hand
            var xOffset = UiHelper.sinWave(phi_second, secondsHandLength, cx)
            var yOffset = UiHelper.cosWave(phi_second, secondsHandLength, cy)
            // Second 15 gives 90 degrees. The front part reaches 0.8·halfSize from the pivot at
            // canvasSize/100 width.
            paint.strokeWidth = secondHandThickness
            canvas.drawLine(xOffset, yOffset, cx, cy, paint)

            // Back part of second hand, pointing the opposite way
            val phi_back = phi_second + PI.toFloat()
            xOffset = UiHelper.sinWave(phi_back, secondHandBackLength, cx)
            yOffset = UiHelper.cosWave(phi_back, secondHandBackLength, cy)
            paint.strokeWidth = secondHandBackThickness
            canvas.drawLine(xOffset, yOffset, cx, cy, paint)

            paint.color = Preferences.getInstance()!!.getValue(
                secondColor, ContextCompat.getColor(
                    context,
                    R.color.colorRed
                )
            ) as Int
            // The cap disc has the same colour and 0.04·halfSize radius as the face's inner disc
            // and no shadow. It hides both hand ends at the pivot and matches the face's cap
            // beneath it.
            paint.clearShadowLayer()
            canvas.drawCircle(cx, cy, hourCenterCircleRadiusInner, paint)
        }

        /**
         * Only the height-by-height square at the bitmap's top-left is copied, centred on the
         * canvas; the bitmap's width is never read. A 1000 px bitmap on a 1080×1920 canvas gives
         * left 40 and top 460. Throws on a null canvas or bitmap.
         */
        fun drawBitmapCentered(canvas: Canvas?, clockBitmap: Bitmap?) {
            val height = clockBitmap!!.height
            val left = (canvas!!.width - height) / 2
            val top = (canvas.height - height) / 2
            val paint = Paint()
            paint.isAntiAlias = true
            val src = Rect(0, 0, height, height)
            val dst = Rect(left, top, height + left, height + top)
            canvas.drawBitmap(clockBitmap, src, dst, paint)
        }
    }
}
