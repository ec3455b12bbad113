/*
 * Draws an analog night clock with Android Canvas. drawClockFace paints the whole face onto a
 * bitmap: disk, ticks and numerals, label, date boxes and texts, digital time, and the hour and
 * minute hands. drawSecondHand draws only the second hand and a hub straight onto a canvas.
 * drawBitmapCentered copies a square bitmap to the middle of a canvas. Both drawSecondHand and
 * drawBitmapCentered work from the canvas centre, so a centred face bitmap lines up with a second
 * hand drawn afterwards. The methods share no state: each call makes its own Paint and reads the
 * time and Preferences afresh.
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
import android.text.format.DateFormat
import androidx.core.content.ContextCompat
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.DigitLocalizer
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Class responsible for drawing the clock face.
 */
class ClockFaceRenderer {

    /**
     * Functions live in the companion object, so they are called without an instance and keep
     * nothing cached between calls.
     */
    companion object {

        /** Overlay do segundero. */
        fun drawSecondHand(context: Context, canvas: Canvas?, maxWidth: Int) {
            // canvas!! throws NullPointerException on a null canvas. Integer division truncates
            // odd sizes, e.g. width 721 gives centreX 360f.
            val centerX = (canvas!!.width / 2).toFloat()

            // maxWidth / 2 is integer division before scaling, so maxWidth 500 gives a tip length
            // of 200 and a tail length of 75.
            val tipLen = maxWidth / 2 * 0.80f
            val tailLen = maxWidth / 2 * 0.30f
            // Widths are integer-divided before conversion: maxWidth 500 gives 5f for the tip and
            // 10f for the tail. Below 100 the tip width becomes 0, which Paint draws as a
            // hairline.
            val secondLineWidth = (maxWidth / 100).toFloat()
            val secondTailLineWidth = (maxWidth / 50).toFloat()

            val centerY = (canvas.height / 2).toFloat()
            val centerCircleRadius = maxWidth / 2 * 0.04f

            val secondHandShadowAdjust = (maxWidth / 150).toFloat()
            val secondHandShadowRadius = (maxWidth / 200).toFloat()

            // The time is read once here, so the tip and tail share the same second.
            val calendar = Calendar.getInstance(Locale.getDefault())

            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.strokeCap = Paint.Cap.ROUND
            // The colour comes from the stored preference, with the red resource as fallback. The
            // cast throws if the stored value isn't an Int.
            paint.color =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeySecondColor),
                    ContextCompat.getColor(context, R.color.colorRed)
                ) as Int

            /** Draw second hand. */

            /** Shadow. */

            paint.setShadowLayer(
                secondHandShadowRadius,
                secondHandShadowAdjust,
                secondHandShadowAdjust,
                Color.argb(128, 0, 0, 0)
            )

            // Each second is 6 degrees, and the constant converts degrees to radians. For example,
            // 15 s gives 90°, about 1.571 rad.
            val secondsRadian =
                (calendar.get(Calendar.SECOND) * 6) * 0.017453292F

            // The tip end point comes from the angle, tip length and centre through UiHelper. The
            // line then runs from it back to the centre.
            var x = UiHelper.sinWave(secondsRadian, tipLen, centerX)
            var y = UiHelper.cosWave(secondsRadian, tipLen, centerY)

            paint.strokeWidth = secondLineWidth
            canvas.drawLine(
                x,
                y,
                centerX,
                centerY,
                paint
            )

            // Adding π turns the angle half a circle, so the tail sticks out behind the centre. At
            // 15 s it points the way 45 s would.
            val angle = secondsRadian + Math.PI.toFloat()
            /** Thick part. */
            x = UiHelper.sinWave(angle, tailLen, centerX)
            y = UiHelper.cosWave(angle, tailLen, centerY)

            // The tail is drawn twice as wide as the tip, e.g. 10f against 5f for maxWidth 500.
            paint.strokeWidth = secondTailLineWidth
            canvas.drawLine(
                x,
                y,
                centerX,
                centerY,
                paint
            )

            /** Draw center of the clock. */

            paint.color =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeySecondColor),
                    ContextCompat.getColor(context, R.color.colorRed)
                ) as Int

            // The shadow layer stays on the Paint until cleared, so it is removed here to keep the
            // hub circle unshadowed.
            paint.clearShadowLayer()
            canvas.drawCircle(
                centerX,
                centerY,
                centerCircleRadius,
                paint
            )

        }

        /** Desenha toda a face bem como o relogio analogico na largura informada. */
        fun drawClockFace(context: Context, bitmap: Bitmap?, maxWidth: Int) {
            // bitmap!! throws on null. Both centre coordinates come from the height, matching
            // drawBitmapCentered, which treats the bitmap as height × height.
            val centerX = (bitmap!!.height / 2).toFloat()
            val centerY = (bitmap.height / 2).toFloat()

            /** Clean the canvas. */
            bitmap.eraseColor(Color.TRANSPARENT)

            /** Set canvas for this bitmap. */
            val canvas = Canvas(bitmap)
            /** Graphic object. */
            val paint = Paint()
            paint.isAntiAlias = true
            // The stored font index (default 0) selects the typeface through AppNightClocks. Every
            // text below uses this Paint, so it shares that face.
            paint.typeface = AppNightClocks.getInstance()!!
                .loadTypeface(Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyFontStyle), 0) as Int)

            /** Circle size for the clock. */
            val circleSize = maxWidth / 2 * 0.93F

            /** Space for minutes and hours. */

            val tikSize = maxWidth / 2 * 0.9F
            /** Circle for Number. */
            val numberSize = maxWidth / 2 * 0.709F
            /** Circle for Number 10. */
            val tenNumberSize = maxWidth / 2 * 0.70F
            /** Dot size for hours. */
            val dotHoursSize = maxWidth / 2 * 0.02F
            /** Dot size for minutes. */
            val dotMinutesSize = maxWidth / 2 * 0.007F

            /** Number size. */
            val numberTextSize = (maxWidth / 9.5F)
            /** Clock Arm size (minutes). */
            val clockArmMinutesSize = maxWidth / 2 * 0.75F
            /** Clock Arm size (Hours). */
            val clockArmHoursSize = maxWidth / 2 * 0.55F

            /** Outer center circle radius. */
            val ruleCenterSize = maxWidth / 2 * 0.06F
            /** Center circle radius. */
            val ruleCenterInSize = maxWidth / 2 * 0.04F
            /** Clock Arm width (Hours). */
            val clockArmWidthHours = (maxWidth / 30).toFloat()
            /** Clock Arm width (Minutes). */
            val clockArmWidthMinutes = (maxWidth / 40).toFloat()

            /** Clock tip shadow adjust. */
            val clockTipShadowAdjust = (maxWidth / 150).toFloat()
            /** Clock tip shadow radius. */
            val clockTipShadowRadius = (maxWidth / 200).toFloat()

            /** Clock dialog text size. */
            val clockDialogTextSize = (maxWidth / 13).toFloat()

            /** Thick part for the minute hand. */
            val minuteHandLineWidthTail = clockArmWidthMinutes * .6F

            // One Calendar read serves all the date, digital and hand drawing, so every part shows
            // the same instant.
            val calendar = Calendar.getInstance(Locale.getDefault())

            paint.textAlign = Paint.Align.CENTER

            paint.color = Color.BLACK
            /** Draw background date. */
            paint.textSize = (maxWidth / 2 / 13F)

            // This is the radius where the coloured markers on both hands begin. It is also the
            // month text's offset left of centre. For maxWidth 500 it is 87.5.
            val mThickPartLength = maxWidth / 2 * 0.35F
            /** Thick part for the hour hand. */
            val hourHandLineWidthTail = clockArmWidthHours * .6F

            // Converts degrees to radians for every angle computed below.
            val degreeInRadian = (Math.PI / 180f).toFloat()

            /** Draw clock face. */

            val clockBackground =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyBackGroundColor),
                    ContextCompat.getColor(context, R.color.colorBlack)
                ) as Int

            // The face disk is drawn first, so every later element lands on top of it.
            paint.color = clockBackground
            canvas.drawCircle(centerX, centerY, circleSize, paint)

            paint.color = Color.BLACK
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize = numberTextSize
            paint.textAlign = Paint.Align.CENTER

            // One colour is used for both the dots and the numerals in the loop below.
            val hourNumberColor = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeyNumberColor),
                ContextCompat.getColor(context, R.color.colorWhite)
            ) as Int

            paint.color = hourNumberColor

            /** Show tick marks and hours. */
            for (minute in 0..59) {
                // There are 60 positions 6° apart. Minute 15 gives 90°, the three o'clock
                // position.
                val minuteRadius = minute * 6 * degreeInRadian
                val xPos = UiHelper.sinWave(minuteRadius, tikSize, centerX)
                val yPos = UiHelper.cosWave(minuteRadius, tikSize, centerY)
                // Every fifth position gets a larger hour dot plus a numeral. All others get only
                // a small minute dot.
                if (minute % 5 == 0) {
                    canvas.drawCircle(
                        xPos,
                        yPos,
                        dotHoursSize,
                        paint
                    )
                    val curHour = minute / 5
                    // Position 0 gives 0 / 5 = 0, so it is labelled 12. Minute 50 gives 10.
                    val hourNumber = if (curHour != 0) minute / 5 else 12
                    // Only 10 sits on a slightly smaller radius (0.70 against 0.709 of half
                    // width), pulling that numeral a little further inward.
                    val numberPosSize = if (hourNumber == 10) {
                        tenNumberSize
                    } else {
                        numberSize
                    }
                    val x = UiHelper.sinWave(minuteRadius, numberPosSize, centerX)
                    val y = UiHelper.cosWave(minuteRadius, numberPosSize, centerY)
                    // ascent is negative, so this shifts the baseline down by about half the glyph
                    // height to centre the numeral on its point. For example, ascent −40 and
                    // descent 10 give −(−40 + 9) / 2 = 15.5.
                    val hourNumberPaintAdjust = -(paint.ascent() + paint.descent() * .9F) .div(2F)
                    canvas.drawText(
                        DigitLocalizer.localize(context, hourNumber.toString()),
                        x,
                        y + hourNumberPaintAdjust,
                        paint
                    )
                } else {
                    canvas.drawCircle(
                        xPos,
                        yPos,
                        dotMinutesSize,
                        paint
                    )
                }
            }

            // The label text and colour come from preferences, and the text defaults to a string
            // resource.
            val logoColor =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyLabelColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int

            paint.color = logoColor
            paint.textSize = (maxWidth / 2 / 9F)
            val labelName =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyLabel),
                    context.getString(R.string.prilavex)
                )

            // With CENTER alignment, x is the label's midpoint. The baseline sits a third of half
            // width above centre, e.g. about 83.3 px for maxWidth 500.
            canvas.drawText(
                labelName,
                centerX,
                centerY - (maxWidth / 2 / 3F),
                paint
            )

            /** Background boxes for the day, the weekday and the month. */
            val dayBoxLeft = centerX + maxWidth / 2 * 0.42F
            // All three date boxes share this vertical band, from 0.085 above centre to 0.095
            // below it in half-width units.
            val dateBoxTop = centerY - maxWidth / 2 * 0.085F
            val dateBoxBottom = centerY + maxWidth / 2 * 0.095F
            val dayBox = RectF(dayBoxLeft, dateBoxTop, centerX + maxWidth / 2 * 0.6F, dateBoxBottom)
            // A vertical gradient runs from the box top to the centre, mirrored past it, going
            // from light grey to white.
            val dateBoxGradient = LinearGradient(
                0F,
                dayBox.top,
                0F,
                centerY,
                Color.rgb(245, 245, 245),
                Color.WHITE,
                Shader.TileMode.MIRROR
            )

            paint.color =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyDateColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int

            // Each date element checks the same preference on its own. When it is false, no boxes
            // or date texts are drawn at all.
            if (Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyShowDate),
                    true
                ) as Boolean
            ) {
                // The outline is drawn first with the gradient shader. The shader is then cleared
                // so the second pass uses the plain date colour at width dotMinutesSize. Without
                // clearing, later text would also be gradient-filled.
                paint.shader = dateBoxGradient
                paint.style = Paint.Style.STROKE
                canvas.drawRect(dayBox, paint)
                paint.shader = null
                paint.strokeWidth = dotMinutesSize
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = dotMinutesSize
                canvas.drawRect(dayBox, paint)
            }

            if (Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyShowDate),
                    true
                ) as Boolean
            ) {
                // The weekday box runs from 0.17 of half width right of centre to the day box's
                // left edge, so the two boxes touch.
                val weekdayBox = RectF(maxWidth / 2 * 0.17F + centerX, dateBoxTop, dayBoxLeft, dateBoxBottom)
                paint.shader = dateBoxGradient
                paint.style = Paint.Style.STROKE
                canvas.drawRect(weekdayBox, paint)
                paint.shader = null
                paint.strokeWidth = dotMinutesSize
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = dotMinutesSize
                canvas.drawRect(weekdayBox, paint)
            }

            if (Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyShowDate),
                    true
                ) as Boolean
            ) {
                // The month box sits left of centre, between 0.2 and 0.5 of half width, mirroring
                // the weekday box.
                val monthBox = RectF(centerX - maxWidth / 2 * 0.2F, dateBoxTop, centerX - maxWidth / 2 * 0.5F, dateBoxBottom)
                paint.shader = dateBoxGradient
                paint.style = Paint.Style.STROKE
                canvas.drawRect(monthBox, paint)
                paint.shader = null
                paint.strokeWidth = dotMinutesSize
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = dotMinutesSize
                canvas.drawRect(monthBox, paint)
            }

            // Switching back to FILL is needed because the box passes left the style at STROKE,
            // which would outline the text.
            paint.isAntiAlias = true
            paint.style = Paint.Style.FILL
            paint.color =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyDateColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int

            if (Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyShowDate),
                    true
                ) as Boolean
            ) {
                // "EE" gives the short weekday name for the default locale, uppercased with the
                // same locale. Its x of 0.3 of half width falls inside the weekday box.
                val sdToday: SimpleDateFormat =
                    SimpleDateFormat("EE", Locale.getDefault())

                paint.textSize = (maxWidth / 2 / 9F)
                // The baseline offset uses ascent plus half the descent to centre the glyphs
                // around centreY, inside the 0.085 to 0.095 band.
                canvas.drawText(
                    sdToday.format(calendar.time).uppercase(Locale.getDefault()),
                    centerX + maxWidth / 2 * 0.3F,
                    centerY - (paint.ascent() + paint.descent() / 2F) / 2F,
                    paint
                )
            }

            if (Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyShowDate),
                    true
                ) as Boolean
            ) {

                // "dd" gives a two-digit day, and DigitLocalizer swaps its digits. The text size
                // is not set here: it carries over from the weekday step, which runs under the
                // same preference.
                val sdToday: SimpleDateFormat =
                    SimpleDateFormat("dd", Locale.getDefault())
                //Draw day
                val dia = sdToday.format(calendar.time)

                // x at half of half width (0.5) lies inside the day box, which spans 0.42 to 0.6.
                canvas.drawText(
                    DigitLocalizer.localize(context, dia),
                    (centerX + maxWidth / 2 / 2F),
                    centerY - (paint.ascent() + paint.descent() / 2f) / 2f,
                    paint
                )
            }

            if (Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyShowDate),
                    true
                ) as Boolean
            ) {

                // "MMM" gives the abbreviated month. Its x, centre minus 0.35 of half width, is
                // the middle of the month box's 0.2 to 0.5 span.
                val sdToday: SimpleDateFormat =
                    SimpleDateFormat("MMM", Locale.getDefault())

                paint.textSize = (maxWidth / 2 / 9F)
                canvas.drawText(
                    sdToday.format(calendar.time)
                        .uppercase(Locale.getDefault()),
                    centerX - mThickPartLength,
                    centerY - (paint.ascent() + paint.descent() / 2F) / 2F,
                    paint
                )
            }

            val digitalClockColor =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyDigitalClockColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int

            paint.color = digitalClockColor

            if (Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyShowDigitalClock),
                    true
                ) as Boolean
            ) {
                // The system's 12/24-hour setting picks the pattern. For example, 15:07 shows
                // "15:07" in 24-hour mode and "03:07" in 12-hour mode.
                val is24Hour: Boolean = DateFormat.is24HourFormat(context)
                var sdToday: SimpleDateFormat = if (is24Hour) {
                    SimpleDateFormat("HH:mm", Locale.getDefault())
                } else {
                    SimpleDateFormat("hh:mm", Locale.getDefault())
                }
                val todayTime: String = sdToday.format(calendar.time)

                paint.textAlign = Paint.Align.CENTER

                paint.textSize = clockDialogTextSize
                // The time is centred horizontally 0.4 of half width below the centre, e.g. 100 px
                // for maxWidth 500.
                canvas.drawText(
                    DigitLocalizer.localize(context, todayTime),
                    centerX,
                    centerY + maxWidth / 2 * 0.4F,
                    paint
                )

                if (!is24Hour) {

                    //Text
                    sdToday = SimpleDateFormat("a", Locale.getDefault())
                    // Pattern "a" gives the locale's day-period marker. If that is longer than two
                    // characters, AM or PM is chosen from the hour of day instead, e.g. hour 15
                    // gives "PM".
                    var amPm = sdToday.format(calendar.time)
                    if (amPm.length > 2) {
                        amPm =
                            if (calendar[Calendar.HOUR_OF_DAY] < 12) "AM" else "PM"
                    }
                    // Width of the time text, so the marker starts at its right edge.
                    val w = paint.measureText(todayTime)


                    // The size shrinks only after measuring, so w still reflects the time text at
                    // clockDialogTextSize.
                    paint.textSize = (maxWidth / 2 / 13F)


                    // With LEFT alignment, x = centreX + w / 2 puts the marker's start at the time
                    // text's right edge. Its baseline at 0.355 sits slightly above the time's
                    // baseline at 0.4.
                    paint.textAlign = Paint.Align.LEFT


                    canvas.drawText(
                        amPm,
                        (centerX + w.div(2f)),
                        centerY + maxWidth / 2 * 0.355F,
                        paint
                    )

                }

            }

            /** Draw hour hand. */

            /** Shadow. */

            paint.setShadowLayer(
                clockTipShadowRadius,
                clockTipShadowAdjust,
                clockTipShadowAdjust,
                Color.argb(128, 0, 0, 0)
            )

            /** Hour hand. */
            paint.color = Color.BLACK

            // The hour angle is 30° per hour plus the minute fraction. 15:30 gives 360 × 15.5 / 12
            // = 465°, which points the same way as 105°, between 3 and 4.
            val hourMinuteRadian =
                degreeInRadian * ((360f * (calendar.get(Calendar.HOUR_OF_DAY) + calendar[Calendar.MINUTE] / 60f)) / 12f)
            // (xStart, yStart) is the hour hand's tip. It anchors both the arm line and the
            // coloured marker below.
            val xStart = UiHelper.sinWave(hourMinuteRadian, clockArmHoursSize, centerX)
            val yStart = UiHelper.cosWave(hourMinuteRadian, clockArmHoursSize, centerY)

            paint.strokeCap = Paint.Cap.ROUND
            val minuteHoursColor = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeyMinuteHoursColor),
                ContextCompat.getColor(context, R.color.colorWhite)
            ) as Int

            // The black colour set just above is replaced here. The shadow layer set earlier is
            // still active, so only the arm casts a shadow.
            paint.color = minuteHoursColor
            paint.strokeWidth = clockArmWidthHours
            canvas.drawLine(
                xStart,
                yStart,
                centerX,
                centerY,
                paint
            )

            /** Marker hour hand. */
            paint.clearShadowLayer()

            val secondHandColor = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeySecondColor),
                ContextCompat.getColor(
                    context,
                    R.color.colorRed
                )
            ) as Int

            // The marker, in the second-hand colour, runs from the tip inward to mThickPartLength.
            // It is 0.6 of the arm width, e.g. 9.6 against 16 for maxWidth 500.
            paint.color = secondHandColor
            paint.strokeWidth = (hourHandLineWidthTail)
            val x = UiHelper.sinWave(hourMinuteRadian, mThickPartLength, centerX)
            val y = UiHelper.cosWave(hourMinuteRadian, mThickPartLength, centerY)

            canvas.drawLine(
                xStart,
                yStart,
                x,
                y,
                paint
            )

            // A second, square-capped segment runs from halfway along the marker to its inner end.
            // This squares off the inner end while the tip stays round. For maxWidth 500 the
            // midpoint is 87.5 + (137.5 − 87.5) / 2 = 112.5.
            paint.strokeCap = Paint.Cap.SQUARE
            val c1x = UiHelper.sinWave(
                hourMinuteRadian,
                mThickPartLength + ((clockArmHoursSize - mThickPartLength) / 2F),
                centerX
            )
            val c1y = UiHelper.cosWave(
                hourMinuteRadian,
                mThickPartLength + ((clockArmHoursSize - mThickPartLength) / 2F),
                centerY
            )
            canvas.drawLine(
                c1x,
                c1y,
                x,
                y,
                paint
            )

            /** Draw minute hand. */

            paint.color = Color.BLACK

            paint.strokeCap = Paint.Cap.ROUND

            /** Shadow. */
            paint.setShadowLayer(
                clockTipShadowRadius,
                clockTipShadowAdjust,
                clockTipShadowAdjust,
                Color.argb(128, 0, 0, 0)
            )

            /** Minute hand. */
            val minuteRadian = 6F * calendar.get(Calendar.MINUTE) * degreeInRadian
            // The minute angle uses whole minutes only (6° each), so the hand jumps once per
            // minute. For example, minute 7 gives 42°.
            var c2x = UiHelper.sinWave(
                minuteRadian,
                clockArmMinutesSize,
                centerX
            )
            var c2y = UiHelper.cosWave(
                minuteRadian,
                clockArmMinutesSize,
                centerY
            )

            // The shadow set just above applies only to this arm line. It is cleared before the
            // marker, as with the hour hand.
            paint.strokeWidth = clockArmWidthMinutes
            paint.color = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeyMinuteHoursColor),
                ContextCompat.getColor(context, R.color.colorWhite)
            ) as Int

            canvas.drawLine(
                c2x,
                c2y,
                centerX,
                centerY,
                paint
            )

            /** Marker minute hand. */
            paint.clearShadowLayer()

            paint.color = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeySecondColor),
                ContextCompat.getColor(context, R.color.colorRed)
            ) as Int
            // The marker width is 0.6 of the minute arm width, e.g. 7.2 for maxWidth 500, where
            // the arm is 12.
            paint.strokeWidth = (minuteHandLineWidthTail)

            val c3x = UiHelper.sinWave(
                minuteRadian,
                mThickPartLength,
                centerX
            )
            val c3y = UiHelper.cosWave(
                minuteRadian,
                mThickPartLength,
                centerY
            )

            // The marker runs from the minute tip (c2) inward to mThickPartLength (c3), drawn with
            // round caps.
            canvas.drawLine(
                c2x,
                c2y,
                c3x,
                c3y,
                paint
            )

            // The inner end is squared off the same way as on the hour hand. For maxWidth 500 the
            // midpoint is 87.5 + (187.5 − 87.5) / 2 = 137.5.
            paint.strokeCap = Paint.Cap.SQUARE
            val c4x = UiHelper.sinWave(
                minuteRadian,
                (mThickPartLength + ((clockArmMinutesSize - mThickPartLength) / 2F)),
                centerX
            )
            val c4y = UiHelper.cosWave(
                minuteRadian,
                (mThickPartLength + ((clockArmMinutesSize - mThickPartLength) / 2F)),
                centerY
            )

            canvas.drawLine(
                c4x,
                c4y,
                c3x,
                c3y,
                paint
            )

            /** Draw center of the clock. */

            paint.color = Color.WHITE

            paint.strokeCap = Paint.Cap.ROUND

            /** Shadow. */
            paint.setShadowLayer(
                clockTipShadowRadius,
                clockTipShadowAdjust,
                clockTipShadowAdjust,
                Color.argb(128, 0, 0, 0)
            )
            // A white hub of 0.06 of half width, with shadow, covers where the hands meet.
            canvas.drawCircle(
                centerX,
                centerY,
                ruleCenterSize,
                paint
            )

            // The inner dot of 0.04 of half width in the second-hand colour, without shadow,
            // matches the hub drawSecondHand draws.
            paint.color = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeySecondColor),
                ContextCompat.getColor(context, R.color.colorRed)
            ) as Int
            paint.clearShadowLayer()
            canvas.drawCircle(
                centerX,
                centerY,
                ruleCenterInSize,
                paint
            )
        }

        /** Centraliza um bitmap no canvas. */
        fun drawBitmapCentered(canvas: Canvas?, bitmap: Bitmap?) {
            // bitmap!! and canvas!! throw on null. Only the height is read, so the bitmap is
            // handled as a height × height square.
            val sizeBitmap = bitmap!!.height
            // Offsets are integer-divided. For example, a 1080 × 1920 canvas and a 900 px bitmap
            // give left 90 and top 510.
            val left = (canvas!!.width - sizeBitmap) / 2
            val top = (canvas.height - sizeBitmap) / 2

            val paint = Paint()
            paint.isAntiAlias = true

            // Source and destination rectangles are the same size, so the bitmap is copied without
            // scaling.
            canvas.drawBitmap(
                bitmap,
                Rect(0, 0, sizeBitmap, sizeBitmap),
                Rect(left, top, left + sizeBitmap, top + sizeBitmap),
                paint
            )
        }
    }
}
