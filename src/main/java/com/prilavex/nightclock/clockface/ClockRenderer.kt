/*
 * Renders a square clock face in two layers. drawFace paints the rounded background, minute scale,
 * numerals, label, date boxes, digital time and hour and minute hands into a bitmap. drawHands
 * paints only a seconds hand straight onto a canvas, and drawBitmapCentered copies a bitmap onto
 * the middle of a canvas without scaling. No state is kept between calls: each call reads the time
 * from a fresh Calendar and every colour, font and on/off switch from the Preferences singleton,
 * so a changed preference shows on the next draw. Inside drawFace one Paint is reused, so colour,
 * stroke width, text size, alignment, shader and shadow set by one step stay in effect until a
 * later step overwrites them.
 */
package com.prilavex.nightclock.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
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

/**
 * Holds no instance state; all drawing goes through the companion object's functions.
 */
class ClockRenderer {

    companion object {

        /**
         * Draws the clock face, including the date, the digital time and the hour and minute hands, onto given bitmap.
         *
         * @param context used for drawing. In onDraw() use "getContext()" method.
         * @param bitmap in which everything will be drawn
         * @param clockFaceSizePx this is not the size of the view, but pixel size of the face
         */
        fun drawFace(context: Context, bitmap: Bitmap?, clockFaceSizePx: Int) {
            // The centre comes from the bitmap's height on both axes, so the face is centred as
            // expected for a square bitmap; a null bitmap makes the !! throw.
            val centerX = (bitmap!!.height / 2).toFloat()
            val centerY = (bitmap.height / 2).toFloat()

            // Clears the previous frame so the corners outside the rounded face stay transparent.
            bitmap.eraseColor(Color.TRANSPARENT) // Set everything to be transparent
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.isAntiAlias = true

            // All radii are fractions of the face size; for clockFaceSizePx = 1000 they are 475,
            // 430 (outer background), 410 (clip), 380 (inner background) and 325 (numerals).
            val backGroundRadius = (clockFaceSizePx * 0.95f / 2.0f)
            val roundBackGroundRadius = (clockFaceSizePx * 0.86f / 2.0f)
            val clipPathRectangle = (clockFaceSizePx * 0.82f / 2.0f)
            val rectangleBoundsRadius = clockFaceSizePx * 0.76f / 2.0f
            val numbers = (clockFaceSizePx * 0.65f / 2.0f);

            val backgroundCorner = clockFaceSizePx * 0.07f
            // For a 1000 px face the tick lines run from 617.5 to 237.5 px from centre, well past
            // both edges of the visible band. The clip cuts their outer ends and the inner
            // background covers their inner ends.
            val minuteMarks = backGroundRadius * 1.3f;
            val minuteInnerMarks = backGroundRadius * 0.5f;
            val rectangle = clockFaceSizePx * 0.15f
            val thickLine = clockFaceSizePx * 0.015f
            val thinLine = clockFaceSizePx * 0.0025f
            val textSize = clockFaceSizePx * 0.09f
            val adjustedTextSize = 0.0005f * clockFaceSizePx
            // Sideways offset for the 1, 2, 4, 5, 7, 8, 10 and 11 numerals: 0.6 × 325 = 195 px for
            // a 1000 px face.
            var curSize = 0.6f * numbers

            // Draw background rectangle
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(context, R.color.colorPrimary)) as Int
            // Outer rounded square with corner radius backgroundCorner, which is 70 px at size
            // 1000.
            canvas.drawRoundRect(
                RectF(centerX - roundBackGroundRadius, centerY - roundBackGroundRadius,
                    centerX + roundBackGroundRadius, centerY + roundBackGroundRadius),
                backgroundCorner, backgroundCorner, paint
            )

            // Create clipping for rounded corners
            val clipPath = Path()
            clipPath.addRoundRect(
                RectF(centerX - clipPathRectangle, centerY - clipPathRectangle,
                    centerX + clipPathRectangle, centerY + clipPathRectangle),
                rectangle, rectangle,
                Path.Direction.CW
            )
            // The clip is never saved or restored, so it stays on for every later draw in this
            // function, including the date boxes and hands. It must come before the tick loop so
            // the ticks stop at the rounded edge.
            canvas.clipPath(clipPath)

            // Minutes and Hours scale, made by lines
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyNumberColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            // Draws 60 ticks, 6 degrees apart. 0.017453292 converts degrees to radians, so d = 15
            // gives 90 degrees, about 1.5708 rad.
            for (d in 0..59) {
                // Degrees to radians
                val angle = 6 * d * 0.017453292f

                // d = 0, 5, …, 55 gives the 12 thick hour marks and the other 48 are thin. The
                // last pass (d = 59) leaves the paint at thinLine, and the first date box stroke
                // later inherits that width.
                if (d % 5 == 0) {
                    paint.strokeWidth = thickLine
                } else {
                    paint.strokeWidth = thinLine
                }

                val x1 = UiHelper.sinWave(angle, minuteMarks, centerX)
                val y1 = UiHelper.cosWave(angle, minuteMarks, centerX)
                val x2 = UiHelper.sinWave(angle, minuteInnerMarks, centerX)
                val y2 = UiHelper.cosWave(angle, minuteInnerMarks, centerX)
                canvas.drawLine(x1, y1, x2, y2, paint)
            }

            // Draw background rectangle
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyBackGroundColor), ContextCompat.getColor(context, R.color.colorPrimary)) as Int
            // Painted over the ticks in the background colour, so at size 1000 only the 380–410 px
            // ring of scale stays visible. It must stay after the loop, or the ticks would cross
            // the whole face.
            canvas.drawRoundRect(
                RectF(centerX - rectangleBoundsRadius, centerY - rectangleBoundsRadius,
                    centerX + rectangleBoundsRadius, centerY + rectangleBoundsRadius),
                rectangle, rectangle, paint
            )

            // The font index comes from preferences, defaulting to 0, and is handed to the
            // application object to load.
            val faceFont = AppNightClocks.getInstance()!!.loadTypeface(Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyFontStyle), 0) as Int);
            paint.typeface = faceFont;
            paint.textSize = textSize;
            paint.textAlign = Paint.Align.CENTER;

            // End of background painting/drawing
            paint.color = Color.BLACK

            // Setting main numbers color
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyNumberColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int

            // ascent() is negative, so yPos is a positive shift of 35% of the ascent. It lowers
            // each baseline so the numeral sits roughly centred on its target point.
            val yPos = -paint.ascent() * 0.35f
            // Numerals sit on the sides of a square of half-side numbers rather than on a circle:
            // 12, 3, 6 and 9 on the axes, the rest offset by curSize along a side.
            // adjustedTextSize, 0.5 px at size 1000, only nudges the side numerals horizontally.
            canvas.drawText(
                DigitLocalizer.localize(context, "12"),
                centerX, centerY - numbers + yPos,
                paint
            )
            canvas.drawText(DigitLocalizer.localize(context, "6"), centerX, centerY + numbers + yPos, paint)
            canvas.drawText(
                DigitLocalizer.localize(context, "3"),
                centerX + numbers - adjustedTextSize,
                centerY + yPos,
                paint
            )
            canvas.drawText(
                DigitLocalizer.localize(context, "9"),
                centerX - numbers + 2f * adjustedTextSize,
                centerY + yPos,
                paint
            )

            // 2 and 4 share the right-edge x of 3, at 195 px above and below centre for a 1000 px
            // face.
            canvas.drawText(
                DigitLocalizer.localize(context, "2"),
                centerX + numbers - adjustedTextSize,
                centerY - curSize + yPos,
                paint
            )
            canvas.drawText(
                DigitLocalizer.localize(context, "4"),
                centerX + numbers - adjustedTextSize,
                centerY + curSize + yPos,
                paint
            )


            canvas.drawText(
                DigitLocalizer.localize(context, "10"),
                centerX - numbers + 3f * adjustedTextSize,
                centerY - curSize + yPos,
                paint
            )
            canvas.drawText(
                DigitLocalizer.localize(context, "8"),
                centerX - numbers + 2f * adjustedTextSize,
                centerY + curSize + yPos,
                paint
            )


            // 5 and 7 sit on the bottom edge and 1 and 11 on the top, each 195 px sideways at size
            // 1000.
            canvas.drawText(
                DigitLocalizer.localize(context, "5"),
                centerX + curSize,
                centerY + numbers + yPos,
                paint
            )
            canvas.drawText(
                DigitLocalizer.localize(context, "7"),
                centerX - curSize,
                centerY + numbers + yPos,
                paint
            )

            canvas.drawText(
                DigitLocalizer.localize(context, "1"),
                centerX + curSize,
                centerY - numbers + yPos,
                paint
            )
            canvas.drawText(
                DigitLocalizer.localize(context, "11"),
                centerX - curSize,
                centerY - numbers + yPos,
                paint
            )

            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyLabelColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int

            // The Int division happens first: 1000 / 2 / 9.0 gives about 55.6 px, and an odd size
            // such as 1001 gives the same value.
            paint.textSize = clockFaceSizePx / 2 / 9.0f
            // The preference value comes back untyped and is cast to String? at the draw call. The
            // label sits halfway between the centre and the 12.
            val labelText = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyLabel), context.getString(R.string.prilavex))
            canvas.drawText(labelText as String?, centerX, centerY - numbers * 0.5f, paint);

            // Widths divide as Int before toFloat, so size 1000 gives 25, 33 and 18 px with any
            // fraction dropped. The lengths use floats: 375, 275 and 200 px, border 3.5 px,
            // circles 30 and 20 px.
            val secondHandWidth = (clockFaceSizePx / 40).toFloat()
            val minuteHandWidth = (clockFaceSizePx / 30).toFloat()
            val hoursHandWidth = (clockFaceSizePx / 55).toFloat()
            val minuteHandHeight = clockFaceSizePx / 2 * 0.75f
            val hoursHandHeight = clockFaceSizePx / 2 * 0.55f
            val secondHandLength = clockFaceSizePx * 0.20f
            var thicknessOfWatchBorder = clockFaceSizePx / 2 * 0.007f
            val circleRadius = clockFaceSizePx / 2 * 0.06f

            val calendar = Calendar.getInstance(Locale.getDefault())

            val centerDotRadius = clockFaceSizePx / 2 * 0.04f

            // Reused for the three date boxes. For size 1000 the first spans x +190 to +275, with
            // its right edge taken from hoursHandHeight, the second +65 to +190, and the third
            // lies between 100 and 250 px left of centre. All run from 42.5 px above to 47.5 px
            // below centre.
            var rect: RectF

            // Date boxes
            rect = RectF(
                centerX + clockFaceSizePx / 2 * 0.38f,
                centerY - clockFaceSizePx / 2 * 0.085f,
                centerX + hoursHandHeight,
                centerY + clockFaceSizePx / 2 * 0.095f
            )

            // Vertical gradient from near-white to white between the box top and the centre,
            // mirrored beyond it. It is used for the first stroke of each box.
            val textGradient = LinearGradient(
                0f,
                rect.top,
                0f,
                centerY,
                Color.rgb(245, 245, 245),  // lighter gray
                Color.WHITE,  // white
                Shader.TileMode.MIRROR
            )

            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyDateColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            // Alpha 192 only lasts for the box strokes, because setting paint.color again further
            // down replaces the alpha with the colour's own.
            paint.alpha = 192

            // Each box is stroked twice. The first pass uses the gradient shader at whatever
            // stroke width is current, which is thinLine from the tick loop for the first box. The
            // second uses the plain colour at thicknessOfWatchBorder, and the shader must be
            // cleared first or it would override the colour.
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                paint.shader = textGradient;
                paint.style = Paint.Style.STROKE;
                canvas.drawRect(rect, paint);
                paint.shader = null;
                paint.strokeWidth = thicknessOfWatchBorder;
                paint.style = Paint.Style.STROKE;
                paint.setStrokeWidth(thicknessOfWatchBorder);
                canvas.drawRect(rect, paint);
            }

            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                rect = RectF(
                    centerX + clockFaceSizePx / 2 * 0.13f,
                    centerY - clockFaceSizePx / 2 * 0.085f,
                    centerX + clockFaceSizePx / 2 * 0.38f,
                    centerY + clockFaceSizePx / 2 * 0.095f
                )

                paint.shader = textGradient;
                paint.style = Paint.Style.STROKE;
                canvas.drawRect(rect, paint);
                paint.shader = null;
                paint.strokeWidth = thicknessOfWatchBorder;
                paint.style = Paint.Style.STROKE;
                paint.setStrokeWidth(thicknessOfWatchBorder);
                canvas.drawRect(rect, paint);
            }

            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                rect = RectF(
                    centerX - clockFaceSizePx / 2 * 0.2f,
                    centerY - clockFaceSizePx / 2 * 0.085f,
                    centerX - clockFaceSizePx / 2 * 0.5f,
                    centerY + clockFaceSizePx / 2 * 0.095f
                )

                paint.shader = textGradient;
                paint.style = Paint.Style.STROKE;
                canvas.drawRect(rect, paint);
                paint.shader = null;
                paint.strokeWidth = thicknessOfWatchBorder;
                paint.style = Paint.Style.STROKE;
                paint.setStrokeWidth(thicknessOfWatchBorder);
                canvas.drawRect(rect, paint);
            }

            paint.isAntiAlias = true
            // Back to FILL for the text, since the box passes left the style at STROKE.
            paint.style = Paint.Style.FILL

            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyDateColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int

            // Text alignment is still CENTER from the numerals, so these x values are box centres.
            // For a 1000 px face, day of week sits at +125 px (second box), day of month at about
            // +227 px (first box) and month at −175 px (third box).
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                // Day of week
                val mDayFormat = SimpleDateFormat("EE", Locale.getDefault()) // e.g. TUE

                paint.textSize = clockFaceSizePx / 2 / 9.0f
                val dayOfWeek = mDayFormat.format(calendar.time)
                // ascent() is negative, so subtracting (ascent + descent / 2) / 2 moves the
                // baseline below centre and sits the text vertically inside the box.
                canvas.drawText(dayOfWeek.uppercase(Locale.getDefault()), centerX + clockFaceSizePx / 2 * 0.25f, centerY - (paint.ascent() + paint.descent() / 2.0f) / 2.0f, paint)
            }

            // Day of month
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                val mDateFormat = SimpleDateFormat("dd", Locale.getDefault())
                val dayOfMonth = mDateFormat.format(calendar.time)
                // Sets no text size of its own and relies on the size set for the day of week in
                // the previous block, which runs under the same switch.
                canvas.drawText(DigitLocalizer.localize(context, dayOfMonth), clockFaceSizePx/2/2.2f + centerX, centerY - (paint.ascent() + paint.descent() / 2.0f) / 2.0f, paint)
            }

            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDate), true) as Boolean) {
                val mMonthFormat = SimpleDateFormat("MMM", Locale.getDefault()) // e.g. DEC

                paint.textSize = clockFaceSizePx / 2 / 9.0f
                val month = mMonthFormat.format(calendar.time)
                canvas.drawText(month.uppercase(Locale.getDefault()), centerX - clockFaceSizePx / 2 * 0.35f, centerY - (paint.ascent() + paint.descent() / 2.0f) / 2.0f, paint)
            }

            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyDigitalClockColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int

            // Time
            if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowDigitalClock), true) as Boolean) {
                val is24format = DateFormat.is24HourFormat(context)

                // Follows the system 12/24-hour setting; in 12-hour format 14:05 becomes 02:05.
                val format: SimpleDateFormat = if (is24format)
                    SimpleDateFormat("HH:mm", Locale.getDefault())
                else
                    SimpleDateFormat("hh:mm", Locale.getDefault())
                val dateFormat = format.format(calendar.time)

                var am: String
                paint.textAlign = Paint.Align.CENTER
                // Reuses backgroundCorner as the text size, 70 px at size 1000, with the baseline
                // 200 px below centre.
                paint.textSize = backgroundCorner
                canvas.drawText(
                    DigitLocalizer.localize(context, dateFormat),
                    centerX,
                    centerY + clockFaceSizePx / 2 * 0.4f,
                    paint
                )
                if (!is24format) {
                    am = SimpleDateFormat("a", Locale.getDefault()).format(calendar.time)
                    // When the locale's marker is longer than two characters, a Latin AM/PM is
                    // picked from the 24-hour value instead; for example, hour 14 gives PM.
                    if (am.length > 2) {
                        am = if (calendar.get(Calendar.HOUR_OF_DAY) < 12) "AM" else "PM"
                    }
                    // The width is measured before the text size shrinks, so it is the width at
                    // the time's size. Starting the left-aligned marker at centre + amPos / 2
                    // places it just after the time's right edge, 20 px higher at size 1000.
                    val amPos = paint.measureText(dateFormat)
                    paint.textSize = clockFaceSizePx / 2 / 13.0f
                    paint.textAlign = Paint.Align.LEFT
                    // LEFT alignment stays set, but only lines and circles are drawn after this.
                    canvas.drawText(am, centerX + amPos / 2.0f, centerY + clockFaceSizePx / 2 * 0.36f, paint)
                }
            }

            // Shadows - configure the paint's shadow properties
            val shadowRadius = clockFaceSizePx / 200 // Adjust radius for desired size
            val offsetX =  clockFaceSizePx / 150 // Adjust horizontal offset
            val offsetY =  clockFaceSizePx / 150 // Adjust vertical offset
            // The Int division gives radius 5 and offsets 6 px at size 1000. Below 200 px the
            // radius becomes 0, and setShadowLayer with radius 0 removes the shadow.
            paint.setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), Color.argb(128, 0, 0, 0)) // Shadow with alpha

            // Hours hand
            paint.setColor(Color.BLACK);
            // HOUR_OF_DAY is 0–23 and the angle is not reduced, so 14:30 gives 14.5 × 30 = 435
            // degrees, which lands in the same place as 75 degrees.
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)

            // Hour angle in radians
            var angle = 0.017453292f * (360.0f * (hour + min / 60.0f) / 12.0f)

            // At size 1000 the hour hand runs from radius 275 to the centre, square-capped, with
            // width minuteHandWidth (33 px).
            var handCenterX = UiHelper.sinWave(angle, hoursHandHeight, centerX)
            var handCenterY = UiHelper.cosWave(angle, hoursHandHeight, centerY)

            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setStrokeWidth(minuteHandWidth);

            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            canvas.drawLine(handCenterX, handCenterY, centerX, centerY,  paint);

            // Hours hand tip, without shadow
            paint.clearShadowLayer()

            // The tip repaints the hand's outer part, from radius 275 back to 200, in the second
            // colour and narrower at 25 px. The shadow is cleared first so the tip casts none onto
            // the hand.
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            paint.setStrokeWidth(secondHandWidth);
            canvas.drawLine(handCenterX, handCenterY, UiHelper.sinWave(angle, secondHandLength, centerX), UiHelper.cosWave(angle, secondHandLength, centerY),  paint);

            // Minutes hand
            paint.setColor(Color.BLACK);
            // The shadow is turned back on for the minute hand and its central circle.
            paint.setShadowLayer(shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat(), Color.argb(128, 0, 0, 0)) // Shadow with alpha

            // Minute angle in radians
            angle = 6.0f * min * 0.017453292f;
            // The minute angle ignores seconds; 30 minutes gives 180 degrees, straight down. At
            // size 1000 the hand is 375 px long and 25 px wide.
            handCenterX = UiHelper.sinWave(angle, minuteHandHeight, centerX);
            handCenterY = UiHelper.cosWave(angle, minuteHandHeight, centerY);
            paint.setStrokeWidth(secondHandWidth);

            // The central circle drawn next uses this same colour and shadow, at 30 px radius for
            // size 1000.
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyMinuteHoursColor), ContextCompat.getColor(context, R.color.colorWhite)) as Int
            canvas.drawLine(handCenterX, handCenterY, centerX, centerY,  paint);

            // Central circle
            canvas.drawCircle(centerX, centerY, circleRadius,  paint);

            // Minutes hand tip, without shadow
            paint.clearShadowLayer()
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            paint.setStrokeWidth(hoursHandWidth);
            // The tip covers radius 375 back to 200 at 18 px width, with no shadow.
            canvas.drawLine(handCenterX, handCenterY, UiHelper.sinWave(angle, secondHandLength, centerX), UiHelper.cosWave(angle, secondHandLength, centerY),  paint);

            // Central circle
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            paint.clearShadowLayer()
            // Drawn last so the 20 px dot in the second colour covers the point where both hands
            // and the 30 px circle meet.
            canvas.drawCircle(centerX, centerY, centerDotRadius, paint)
        }

        /**
         * Draws only the seconds hand.
         * @param context The context. Use getContext() method
         * @param canvas to be drawn onto
         * @param clockFaceSizePx Size of the face (in pixels). This is not the size of the view
         */
        fun drawHands(context: Context, canvas: Canvas?, clockFaceSizePx: Int) {
            val cal = Calendar.getInstance(Locale.getDefault())
            val fraction = 0.5f
            // The halved value shadows the parameter, so every size below comes from half the
            // face. For 1000 that is 500, giving widths 10 and 17.5 px, a main length of 400 px, a
            // tail of 150 px and a centre circle of 500 / 30 = 16 px.
            val clockFaceSizePx = clockFaceSizePx / 2

            val secondHandWidth = fraction * clockFaceSizePx * 0.04f
            val hoursHandWidth = fraction * clockFaceSizePx * 0.07f
            val minuteHandHeight = fraction * clockFaceSizePx * 1.6f
            val secondHandLength = fraction * clockFaceSizePx * 0.6f

            // The centre comes from the canvas. Nothing is cleared or clipped, so the hand is
            // drawn over whatever the canvas already holds; a null canvas makes the !! throw.
            val centerX = (canvas!!.width / 2).toFloat()
            val centerY = (canvas.height / 2).toFloat()

            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeCap = Paint.Cap.ROUND
            // At size 1000 the shadow radius and both offsets are 5 px, with alpha 64, lighter
            // than drawFace's 128.
            paint.setShadowLayer(clockFaceSizePx * 0.01f, clockFaceSizePx * 0.01f, clockFaceSizePx * 0.01f, Color.argb(64, 0, 0, 0))

            // Seconds hand
            paint.color = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeySecondColor), ContextCompat.getColor(context, R.color.colorRed)) as Int
            // Only whole seconds are used; 15 s gives 90 degrees, about 1.5708 rad.
            val seconds = cal.get(Calendar.SECOND)
            // Second angle in radians
            var angle = 0.017453292f * (6 * seconds);
            var handCenterX = UiHelper.sinWave(angle, minuteHandHeight, centerX);
            var handCenterY = UiHelper.cosWave(angle, minuteHandHeight, centerY);
            paint.setStrokeWidth(secondHandWidth);
            canvas.drawLine(handCenterX, handCenterY, centerX, centerY,  paint);

            // Seconds hand - opposite direction
            angle += Math.PI.toFloat()
            handCenterX = UiHelper.sinWave(angle, secondHandLength, centerX)
            handCenterY = UiHelper.cosWave(angle, secondHandLength, centerY)
            paint.setStrokeWidth(hoursHandWidth)
            canvas.drawLine(handCenterX, handCenterY, centerX, centerY, paint)

            // Removing shadow for the central circle
            paint.clearShadowLayer()

            // Central circle
            canvas.drawCircle(centerX, centerY, (clockFaceSizePx / 30).toFloat(), paint)
        }

        /**
         * Method to help draw given bitmap onto the center of the canvas.
         *
         * @param canvas to be drawn
         * @param bitmap with content
         */
        fun drawBitmapCentered(canvas: Canvas?, bitmap: Bitmap?) {
            // Uses the height as both width and height, so the bitmap is treated as square and
            // copied 1:1 without scaling. For a 1080 × 1920 canvas and a 1000 px bitmap it lands
            // at (40, 460). A bitmap larger than the canvas gets negative start values, and its
            // edges fall outside the canvas.
            val size = bitmap!!.height

            val startX = (canvas!!.width - size) / 2
            val startY = (canvas.height - size) / 2
            val paint = Paint()
            paint.isAntiAlias = true
            val src = Rect(0, 0, size, size)
            val dst = Rect(startX, startY, startX + size, startY + size)
            canvas.drawBitmap(bitmap, src, dst, paint)
        }
    }

}
