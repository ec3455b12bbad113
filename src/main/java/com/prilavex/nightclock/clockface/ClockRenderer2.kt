/*
 * Draws a round digital clock onto a bitmap. The face is a filled circle in the preferred
 * background colour, a user label above the centre, the day, date and month below it, and the
 * current time large in the middle, with an AM/PM marker when the device uses 12-hour time.
 * Colours, label text and typeface are read from Preferences and AppNightClocks on every call.
 * drawCentered then copies the bitmap's top-left square to the middle of another canvas, showing
 * whatever the bitmap holds at that moment.
 */
package com.prilavex.nightclock.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import androidx.core.content.ContextCompat
import android.text.format.DateFormat
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.settings.DigitLocalizer
import com.prilavex.nightclock.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ClockRenderer2 {

    companion object Renderer {

        /**
         * The centre point comes from the bitmap's height, but the circle and text sizes come from
         * size. Pass size equal to the bitmap height or the face will not fit the bitmap. A null
         * bitmap throws at the first line.
         */
        fun drawClock(context: Context, bitmap: Bitmap?, size: Int) {
            val radius = (bitmap!!.height / 2).toFloat()
            // Clears the previous frame so redrawing into the same bitmap does not layer faces on
            // top of each other.
            bitmap.eraseColor(Color.TRANSPARENT)

            val canvas = Canvas(bitmap)

            // Create the paint for drawing on the canvas
            val paint = Paint()
            paint.isAntiAlias = true

            paint.typeface = AppNightClocks.getInstance()!!.loadTypeface(
                Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyFontStyle), 0)
                    as Int
            )

            // MAIN CIRCLE
            val circleRadius = (size / 2).toFloat()

            // Example: size 380 gives a label size of 31.0 from integer division and a small clock
            // size of 40.0.
            val labelTextSize = (size / 12).toFloat()
            val clockTextSizeSmall = size.toFloat() / 9.5f

            // backgroundPaint, shaderPaint and whitePaint all refer to the same Paint object, so
            // setting a property on one changes the others too.
            val backgroundPaint = paint
            backgroundPaint.color =
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(
                        context, R.color.colorBlack
                    )
                ) as Int
            canvas.drawCircle(
                radius, radius, circleRadius, backgroundPaint
            )

            val shaderPaint = paint

            shaderPaint.shader = LinearGradient(
                0f, 0f, size.toFloat(), size.toFloat(),
                0xFF101010.toInt(),
                Preferences.getInstance()!!.getValue(
                    context.getString(R.string.prefKeySecondColor),
                    ContextCompat.getColor(
                        context, R.color.colorRed
                    )
                ) as Int, Shader.TileMode.CLAMP
            )
            shaderPaint.shader = null

            val whitePaint = paint
            whitePaint.color = ContextCompat.getColor(context, R.color.colorWhite)

            paint.color = Color.BLACK

            // Label text
            paint.strokeCap = Paint.Cap.ROUND
            paint.textSize = clockTextSizeSmall
            paint.textAlign = Paint.Align.CENTER
            paint.color = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(
                    context, R.color.colorWhite
                )
            ) as Int
            paint.textSize = labelTextSize
            // The y value is a text baseline above the centre. For example, radius 190 gives 190 -
            // 190/2.2 ≈ 103.6.
            canvas.drawText(
                Preferences.getInstance()!!
                    .getValue(
                        context.getString(R.string.prefKeyLabel),
                        context.getString(R.string.prilavex)
                    ) as String?,
                radius,
                radius - circleRadius / 2.2f,
                paint
            )

            // Integer division truncates. For size 380 this gives a marker of 2, a date size of 20
            // and a time size of 95.
            val markerSize = (size / 175).toFloat()
            val dateTextSizeLarge = (size / 19).toFloat()
            val clockTextSizeLargeSmall = (size / 4).toFloat()

            val calendar = Calendar.getInstance(Locale.getDefault())

            paint.textAlign = Paint.Align.CENTER
            paint.setARGB(255, 128, 128, 128)
            paint.strokeWidth = markerSize
            paint.style = Paint.Style.STROKE

            paint.style = Paint.Style.FILL
            paint.shader = null
            paint.color = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeyDateColor), ContextCompat.getColor(
                    context, R.color.colorWhite
                )
            ) as Int
            paint.textSize = dateTextSizeLarge

            var day = SimpleDateFormat("EEE", Locale.getDefault()).format(
                calendar.time
            ).uppercase(Locale.getDefault())
            // Some locales give weekday abbreviations longer than three characters. This cuts them
            // to three so the date line keeps its width.
            if(day.length > 3){
                day = day.substring(0,3)
            }
            paint.style = Paint.Style.FILL
            paint.textSize = labelTextSize

            val month = SimpleDateFormat("MMM", Locale.getDefault()).format(
                calendar.time
            ).uppercase(
                Locale.getDefault()
            )

            val date = SimpleDateFormat("dd", Locale.getDefault()).format(calendar.time)
            // Draws text such as "MON, 07 JAN" at the baseline radius + circleRadius/2.2, the
            // mirror of the label position.
            canvas.drawText(DigitLocalizer.localize(context,"$day, $date $month"), radius, radius + circleRadius / 2.2f, paint)

            //Time
            paint.color = Preferences.getInstance()!!.getValue(
                context.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(
                    context, R.color.colorWhite
                )
            ) as Int

            // Follows the device's 12/24-hour setting. "hh" yields 01 to 12, and the period is
            // drawn separately below.
            val is24format = DateFormat.is24HourFormat(context)
            val timeFormat =
                if (is24format) SimpleDateFormat(
                    "HH:mm",
                    Locale.getDefault()
                ) else SimpleDateFormat("hh:mm", Locale.getDefault())
            val time
                    = timeFormat.format(calendar.time)
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = clockTextSizeLargeSmall
            // Moved left and down by circleRadius/12 from the centre. For radius 190 that puts the
            // baseline at (174.2, 205.8).
            canvas.drawText(DigitLocalizer.localize(context,time), radius - circleRadius / 12.0f, radius + circleRadius / 12.0f, paint)
            if(!is24format) {
                var amPm =
                    SimpleDateFormat("a", Locale.getDefault()).format(calendar.time)
                // If the locale's period marker is longer than two characters, it is replaced with
                // AM or PM, based on whether HOUR_OF_DAY is before 12.
                if(amPm.length>2){
                    amPm = if(calendar.get(Calendar.HOUR_OF_DAY) < 12) "AM" else "PM"
                }
                // The time is measured while the large text size is still set, so this step must
                // come before the size change below. The marker then starts at radius + width/2.1
                // and sits raised by circleRadius × 0.1775.
                val fullTextWidth = paint.measureText(time)
                paint.textSize = circleRadius / 9.0f
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText(
                    amPm,
                    radius + fullTextWidth / 2.1f,
                    radius - circleRadius / 2f * 0.355f,
                    paint
                )
            }
        }

        /**
         * The bitmap's height is used as both sides of the source square. The destination square
         * is centred on the canvas, so a canvas smaller than the bitmap gives negative offsets and
         * the edges are clipped. A null canvas or bitmap throws.
         */
        fun drawCentered(canvas: Canvas?, bitmap: Bitmap?) {
            val height = bitmap!!.height
            val x = (canvas!!.width - height) / 2
            val y = (canvas.height - height) / 2
            val paint = Paint()
            paint.isAntiAlias = true
            canvas.drawBitmap(
                bitmap, Rect(0, 0, height, height), Rect(
                    x, y, height + x, height + y
                ), paint
            )
        }
    }
}
