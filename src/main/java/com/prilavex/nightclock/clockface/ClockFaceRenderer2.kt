/*
 * Draws an analog clock face with the Android Canvas API. drawClock paints the dial disc, sixty
 * dots, hour numerals, label, optional date boxes and digital time, the hour and minute hands and
 * a centre cap into a bitmap the caller supplies. drawSecondHand paints only the second hand onto
 * a given canvas, and drawBitmapCentered copies a square bitmap into the middle of a canvas. The
 * three functions live in a companion object and keep no state between calls; each builds its own
 * Paint and reads its own Calendar. Colours, font, label and the date and digital-clock switches
 * are read from Preferences on every call, sizes scale from screenWidth, and the centre point
 * comes from the bitmap or canvas.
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

class ClockFaceRenderer2 {

    companion object {

        /**
         * Every shape shares one Paint, so the order of color, size, style and shadow changes
         * below decides how each later item looks. A null background, or a null Preferences or
         * AppNightClocks instance, throws at the first !!. A stored preference of another type
         * makes the matching cast throw.
         */
        fun drawClock(context: Context, background: Bitmap?, screenWidth: Int) {
            var ch = 0
            val c: Canvas
            var x: Float
            var md: Float
            var kd: Float
            var kdx: Float
            val level: Float
            val factor: Float
            val widthOffset: Int
            val heightOffset: Int
            val myPaint: Paint
            var s: Float
            var mkd: Float
            var mh: Float
            var mx: Float
            var my: Float

            var degrees: Float
            var deg: Float

            // Both the horizontal and vertical offsets come from half the bitmap height, so the
            // dial sits in the middle only when the bitmap is square.
            ch = background!!.height / 2

            // Clearing to transparent first means nothing from an earlier draw into the same
            // bitmap stays visible around the dial disc.
            background.eraseColor(Color.TRANSPARENT)
            c = Canvas(background)
            myPaint = Paint()
            myPaint.setAntiAlias(true)
            myPaint.setStrokeCap(Paint.Cap.ROUND)
            myPaint.setTextAlign(Paint.Align.CENTER)

            val cal = Calendar.getInstance(Locale.getDefault())

            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyBackGroundColor),
                    ContextCompat.getColor(context, R.color.colorBlack)
                ) as Int
            )

            myPaint.setTypeface(
                AppNightClocks.getInstance()!!.loadTypeface
                    (
                    Preferences.getInstance()!!
                        .getValue(context.getString(R.string.prefKeyFontStyle), 0) as Int
                )
            )

            // Every size below scales from x, half of screenWidth. For example, screenWidth 1080
            // gives x 540, kdx 32.4, centerDotRadius 21.6 and level 504.9.
            x = (screenWidth / 2).toFloat()
            // Integer division runs before toFloat, so 1080 / 200 gives md 5 and 1080 / 150 gives
            // kd 7, with the fractions dropped.
            md = (screenWidth / 200).toFloat()
            kd = (screenWidth / 150).toFloat()
            kdx = x * 0.06f
            val centerDotRadius = x * 0.04f
            widthOffset = ch
            heightOffset = ch
            level = x * 0.935f

            // Fills the dial disc in the background colour; the paint is still in its default fill
            // style here.
            c.drawCircle(widthOffset.toFloat(), heightOffset.toFloat(), level, myPaint)

            // With x 540: factor 464.4 is the radius of the dot ring, s 10.8 the radius of the
            // hour dots, mkd 3.78 the radius of the minute dots, and mh 388.8 the radius at which
            // numerals sit.
            factor = x * 0.86f
            s = x * 0.02f
            mkd = x * 0.007f
            mh = x * 0.72f

            myPaint.setTextSize(x / 4.8f)
            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyNumberColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int
            )
            // Steps once per minute mark, 6 degrees apart; every fifth step is an hour position
            // and gets a larger dot plus a numeral.
            for (i in 0..59) {

                // 0.017453292 is pi / 180, so deg is in radians. For example, i = 15 gives 90
                // degrees, about 1.571.
                deg = (i * 6 * 0.017453292f)

                mx = UiHelper.sinWave(deg, factor, widthOffset.toFloat())
                my = UiHelper.cosWave(deg, factor, heightOffset.toFloat())

                c.drawCircle(mx, my, (if (i % 5 == 0) s else mkd), myPaint)
                if (i % 5 == 0) {
                    // i / 5 gives 0 to 11, and 0 is shown as 12. For example, i = 45 gives 9.
                    var hourNumber = (i / 5)
                    if (hourNumber == 0) {
                        hourNumber = 12
                    }
                    var tempMX = UiHelper.sinWave(deg, mh, widthOffset.toFloat())
                    val tempMY = UiHelper.cosWave(deg, mh, heightOffset.toFloat())
                    // nudge some numerals sideways so they sit evenly on the dial
                    if (hourNumber == 10 || hourNumber == 3) {
                        // The shifts are whole or double multiples of the hour-dot radius s, so
                        // with x 540 the 3 and 10 move 21.6 px right and the 9 moves 21.6 px left.
                        tempMX += 2.0f * s
                    } else if (hourNumber == 9) {
                        tempMX -= 2.0f * s
                    } else if (hourNumber == 8) {
                        tempMX -= 1.0f * s
                    } else if (hourNumber == 4 || hourNumber == 2) {
                        tempMX += 1.0f * s
                    }

                    // With CENTER alignment the text is centred horizontally on the point. The
                    // baseline is pushed down by part of the negative ascent, corrected by half
                    // the descent, so the glyphs sit roughly around tempMY.
                    c.drawText(
                        DigitLocalizer.localize(context, hourNumber.toString()),
                        tempMX,
                        tempMY - (myPaint.ascent() + myPaint.descent() / 2.0f) / 2.0f,
                        myPaint
                    )
                }
            }

            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyLabelColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int
            )
            myPaint.setTextSize((x / 9.0f))
            // Draws the label text 0.35x above the centre at size x / 9; the preference falls back
            // to a string resource when unset.
            c.drawText(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyLabel),
                    context.getString(R.string.prilavex)
                ) as String?,
                widthOffset.toFloat(),
                (heightOffset - (x * 0.35f)),
                myPaint
            )

            myPaint.setColor(Color.BLACK)
            myPaint.setTextSize(x / 13)

            // Box for the day of the month, spanning from 0.42x to 0.6x right of centre; the
            // number drawn later at 0.5x falls inside it.
            val minDateRect = RectF(
                (widthOffset + (x * 0.42f)),
                heightOffset - (x * 0.085f),
                (widthOffset + (x * 0.6f)),
                heightOffset + (x * 0.095f)
            )


            // Vertical gradient running from the box top down to the centre line, since
            // widthOffset equals heightOffset. MIRROR reflects it beyond that range.
            val shader = LinearGradient(
                0f,
                minDateRect.top,
                0f,
                widthOffset.toFloat(),
                Color.rgb(245, 245, 245),
                Color.WHITE,
                Shader.TileMode.MIRROR
            )

            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyDateColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int
            )

            // 192 of 255 makes the box outlines about three-quarters opaque. The setColor call
            // before the date texts replaces this alpha with the preference colour's own alpha.
            myPaint.alpha = 192

            if (Preferences.getInstance()!!
                    .getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean
            ) {
                // First stroke uses the gradient at the paint's current stroke width. The shader
                // is then removed so the second stroke, mkd wide, uses the date colour. Each of
                // the three boxes repeats this pair.
                myPaint.setShader(shader)
                myPaint.style = Paint.Style.STROKE
                c.drawRect(minDateRect, myPaint)
                myPaint.shader = null
                myPaint.strokeWidth = mkd
                myPaint.style = Paint.Style.STROKE
                myPaint.strokeWidth = mkd
                c.drawRect(minDateRect, myPaint)
            }


            if (Preferences.getInstance()!!
                    .getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean
            ) {
                // Box for the weekday, from 0.17x to 0.42x right of centre, around the weekday
                // text drawn at 0.3x.
                val minDateRect2 = RectF(
                    (widthOffset + (x * 0.17f)),
                    heightOffset - (x * 0.085f),
                    (widthOffset + (x * 0.42f)),
                    heightOffset + (x * 0.095f)
                )
                myPaint.setShader(shader)
                myPaint.style = Paint.Style.STROKE
                c.drawRect(minDateRect2, myPaint)
                myPaint.shader = null
                myPaint.strokeWidth = mkd
                myPaint.style = Paint.Style.STROKE
                myPaint.strokeWidth = mkd
                c.drawRect(minDateRect2, myPaint)
            }

            if (Preferences.getInstance()!!
                    .getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean
            ) {
                // Box for the month name, between 0.2x and 0.5x left of centre, around the month
                // text drawn at 0.35x left.
                val minDateRect3 = RectF(
                    (widthOffset - (x * 0.2f)),
                    heightOffset - (x * 0.085f),
                    (widthOffset - (x * 0.5f)),
                    heightOffset + (x * 0.095f)
                )

                myPaint.setShader(shader)
                myPaint.style = Paint.Style.STROKE
                c.drawRect(minDateRect3, myPaint)
                myPaint.shader = null
                myPaint.strokeWidth = mkd
                myPaint.style = Paint.Style.STROKE
                myPaint.strokeWidth = mkd
                c.drawRect(minDateRect3, myPaint)
            }

            myPaint.setAntiAlias(true)
            // Switching back to FILL makes the date and digital texts solid glyphs instead of
            // outlines.
            myPaint.style = Paint.Style.FILL


            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyDateColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int
            )

            if (Preferences.getInstance()!!
                    .getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean
            ) {
                // "EE" gives the abbreviated weekday in the default locale, which is then
                // upper-cased with the same locale.
                val sdf =
                    SimpleDateFormat("EE", Locale.getDefault())
                myPaint.setTextSize((x / 9.0f))

                val day = sdf.format(cal.time).uppercase(Locale.getDefault())
                c.drawText(
                    day,
                    widthOffset + (x * 0.3f),
                    heightOffset - (myPaint.ascent() + myPaint.descent() / 2.0f) / 2.0f,
                    myPaint
                )
            }

            if (Preferences.getInstance()!!
                    .getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean
            ) {
                // Sets no text size of its own, so the day of the month uses the x / 9 size set in
                // the weekday block, which runs under the same preference.
                val sdf =
                    SimpleDateFormat("dd", Locale.getDefault())

                val day = sdf.format(cal.time)
                c.drawText(
                    DigitLocalizer.localize(context, day),
                    widthOffset + (x / 2.0f),
                    heightOffset - (myPaint.ascent() + myPaint.descent() / 2.0f) / 2.0f,
                    myPaint
                )
            }

            if (Preferences.getInstance()!!
                    .getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean
            ) {
                // "MMM" gives the abbreviated month name, upper-cased like the weekday.
                val sdf =
                    SimpleDateFormat("MMM", Locale.getDefault())
                myPaint.setTextSize((x / 9.0f))


                val day = sdf.format(cal.time).uppercase(Locale.getDefault())
                c.drawText(
                    day,
                    (widthOffset - (x * 0.35f)),
                    heightOffset - (myPaint.ascent() + myPaint.descent() / 2.0f) / 2.0f,
                    myPaint
                )

            }


            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyDigitalClockColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int
            )

            if (Preferences.getInstance()!!
                    .getValue(context.getString(R.string.prefKeyShowDigitalClock), true) as Boolean
            ) {
                // The choice between "HH:mm" and "hh:mm" follows the device's 24-hour setting, so
                // 15:05 shows as 03:05 in 12-hour mode.
                val is24HourFormat = DateFormat.is24HourFormat(context)
                val digitalHours: String
                if (is24HourFormat) {
                    digitalHours = SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.time)
                } else {
                    digitalHours = SimpleDateFormat("hh:mm", Locale.getDefault()).format(cal.time)
                }

                myPaint.setTextAlign(Paint.Align.CENTER)
                myPaint.setTextSize(x / 7.0f)
                // widthOffset serves as the vertical centre here too, so the baseline sits 0.4x
                // below the centre of a square bitmap.
                c.drawText(
                    DigitLocalizer.localize(context, digitalHours),
                    widthOffset.toFloat(),
                    (widthOffset + (x * 0.4f)),
                    myPaint
                )

                if (!is24HourFormat) {
                    var dfShort =
                        SimpleDateFormat("a", Locale.getDefault()).format(cal.time)
                    // fall back to a short marker when the locale's one is too long
                    if (dfShort.length > 2) {
                        // HOUR_OF_DAY runs 0 to 23, so hours 0 to 11 get "AM" and hours 12 to 23
                        // get "PM".
                        if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
                            dfShort = "AM"
                        } else {
                            dfShort = "PM"
                        }
                    }
                    // The width is measured while the paint still has the x / 7 size of the time
                    // text. Starting a left-aligned marker at half that width right of centre puts
                    // it against the right edge of the centred time, 0.045x above its baseline.
                    val amPmMarginLeft = myPaint.measureText(digitalHours)
                    myPaint.setTextSize(x / 13)
                    myPaint.setTextAlign(Paint.Align.LEFT)
                    c.drawText(
                        dfShort,
                        widthOffset + (amPmMarginLeft / 2.0f),
                        widthOffset + (x * 0.355f),
                        myPaint
                    )
                }
            }

            val dropShadow = x * 0.01f
            // This soft shadow, offset down and right by 0.01x, applies to both hands and the
            // black disc until it is replaced.
            myPaint.setShadowLayer(dropShadow, dropShadow, dropShadow, Color.argb(64, 0, 0, 0))

            val hourHandLength = x * 0.5f
            val minuteHandLength = x * 0.75f
            val hourHandWidth = x * 0.07f
            val minuteHandWidth = x * 0.055f
            val hourOfDay = cal.get(Calendar.HOUR_OF_DAY).toFloat()
            val minutes = cal.get(Calendar.MINUTE).toFloat()
            // Folds the hour into 0 to 12 and adds the minute fraction. For example, 15:30 gives 3
            // + 0.5 = 3.5.
            val hours = (if (hourOfDay > 12.0f) hourOfDay - 12.0f else hourOfDay) + minutes / 60.0f

            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyMinuteHoursColor),
                    ContextCompat.getColor(context, R.color.colorWhite)
                ) as Int
            )

            // One full turn per 12 hours, so 3.5 hours gives 105 degrees, converted to radians.
            degrees = 360.0f * hours / 12.0f * 0.017453292f
            mx = UiHelper.sinWave(degrees, hourHandLength, widthOffset.toFloat())
            my = UiHelper.cosWave(degrees, hourHandLength, heightOffset.toFloat())

            myPaint.strokeWidth = hourHandWidth
            // Each hand is a line from its tip to the centre. The ROUND cap set at the start
            // rounds both ends, and stroke width applies even though the style is FILL.
            c.drawLine(mx, my, widthOffset.toFloat(), heightOffset.toFloat(), myPaint)

            // 6 degrees per whole minute, so the minute hand moves in steps. For example, 30
            // minutes gives 180 degrees.
            degrees = 6.0f * minutes * 0.017453292f


            mx = UiHelper.sinWave(degrees, minuteHandLength, widthOffset.toFloat())
            my = UiHelper.cosWave(degrees, minuteHandLength, heightOffset.toFloat())

            myPaint.strokeWidth = minuteHandWidth
            c.drawLine(mx, my, widthOffset.toFloat(), heightOffset.toFloat(), myPaint)



            myPaint.style = Paint.Style.FILL
            myPaint.color = Color.BLACK
            c.drawCircle(
                widthOffset.toFloat(),
                heightOffset.toFloat(),
                (x / 20.0f),
                myPaint
            )

            myPaint.setColor(Color.WHITE)

            myPaint.strokeCap = Paint.Cap.ROUND
            // The white cap gets a wider, darker shadow offset by kd, replacing the softer hand
            // shadow.
            myPaint.setShadowLayer(md, kd, kd, Color.argb(128, 0, 0, 0))
            c.drawCircle(
                widthOffset.toFloat(),
                heightOffset.toFloat(),
                kdx,
                myPaint
            )


            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeySecondColor),
                    ContextCompat.getColor(context, R.color.colorRed)
                ) as Int
            )
            // The shadow is cleared first, so the final dot in the second-hand colour has no
            // shadow.
            myPaint.clearShadowLayer()
            c.drawCircle(widthOffset.toFloat(), heightOffset.toFloat(), centerDotRadius, myPaint)

        }

        /**
         * Draws the second hand around the canvas centre in three parts: a main hand toward the
         * second mark, a short tail behind the centre, and a thicker counterweight further back.
         * Lengths scale from the full screenWidth, not from half of it as in drawClock.
         */
        fun drawSecondHand(context: Context, c: Canvas?, screenWidth: Int) {
            val kd = (screenWidth / 150).toFloat()
            val md = (screenWidth / 200).toFloat()


            // With screenWidth 1080: hand length 432, tail 54, counterweight end 216, thin stroke
            // 10, thick stroke 21 and centre dot radius 21.6.
            val llength = (screenWidth * 0.2f)
            val plength = (screenWidth * 0.05f)
            val length = (screenWidth * 0.4f)
            val diameter = (screenWidth / 100).toFloat()
            val ldiameter = (screenWidth / 50).toFloat()
            // The centre comes from this canvas's own width and height; a null canvas throws at
            // the !!.
            val x = (c!!.width / 2).toFloat()
            val y = (c.height / 2).toFloat()

            val pos = (screenWidth * 0.02f)

            /** time  */
            val cal = Calendar.getInstance(Locale.getDefault())

            val myPaint = Paint()

            /** draw second hand  */
            myPaint.isAntiAlias = true
            myPaint.setShadowLayer(md, kd, kd, Color.argb(128, 0, 0, 0))
            myPaint.setColor(
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeySecondColor),
                    ContextCompat.getColor(context, R.color.colorRed)
                ) as Int
            )
            // Uses whole seconds only, so the hand jumps 6 degrees per second. For example, second
            // 45 gives 270 degrees in radians.
            val degrees = (cal.get(Calendar.SECOND)
                .toFloat() * 6 * 0.017453292f)


            val mx = UiHelper.sinWave(degrees, length, x)
            val my = UiHelper.cosWave(degrees, length, y)
            myPaint.strokeWidth = diameter
            c.drawLine(mx, my, x, y, myPaint)
            // Adding pi points the tail and counterweight directly opposite the hand.
            val d = Math.PI.toFloat() + degrees
            val px =
                UiHelper.sinWave(d, plength, x)
            val py =
                UiHelper.cosWave(d, plength, y)
            c.drawLine(px, py, x, y, myPaint)
            myPaint.strokeWidth = ldiameter
            val lx =
                UiHelper.sinWave(d, llength, x)
            val ly =
                UiHelper.cosWave(d, llength, y)
            // The counterweight runs from the tail end to 0.2 × screenWidth behind the centre, at
            // the thicker stroke.
            c.drawLine(px, py, lx, ly, myPaint)

            // The tail and counterweight are redrawn without a shadow over the first pass. The
            // main hand and the centre dot keep only their unshadowed or shadowed state as drawn.
            myPaint.clearShadowLayer()
            myPaint.strokeWidth = diameter
            c.drawLine(px, py, x, y, myPaint)
            myPaint.strokeWidth = ldiameter
            c.drawLine(px, py, lx, ly, myPaint)

            /** center dot  */
            c.drawCircle(x, y, pos, myPaint)
       
        }

        /**
         * Copies a square of side image.height from the image's top-left corner, at the same size,
         * centred in the canvas. Integer division can place it half a pixel off. A null image or
         * canvas throws at the !!.
         */
        fun drawBitmapCentered(c: Canvas?, image: Bitmap?) {
            val dim = image!!.height
            val left = (c!!.width - dim) / 2
            val top = (c.height - dim) / 2
            val myPaint = Paint()
            myPaint.isAntiAlias = true


            /** copy image to canvas  */
            c.drawBitmap(
                image, Rect(0, 0, dim, dim), Rect(
                    left, top,
                    left + dim, top + dim
                ), myPaint
            )
        }


    }
}
