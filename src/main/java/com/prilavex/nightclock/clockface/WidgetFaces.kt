/*
 * Maps each widget name to the ScreenFace that draws it, and runs the per-second loop that turns
 * that face into frames. FaceLoop keeps no drawing state of its own. The face bitmap, the frame,
 * its canvas and the last drawn minute live in properties of the owner, passed by reference, so
 * they persist across frames and the owner can clear them. Each frame copies the cached face onto
 * a cleared frame, adds the second hand when enabled, and passes the result to show.
 */
package com.prilavex.nightclock.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import core.night.clock.renderers.AnalogClock
import core.night.clock.renderers.AngledClock
import core.night.clock.renderers.BasicClock
import core.night.clock.renderers.ChandelierClock
import core.night.clock.renderers.CircleClock
import core.night.clock.renderers.DefaultClock
import core.night.clock.renderers.ModernClock
import core.night.clock.renderers.Nexus7Clock
import core.night.clock.renderers.NineClock
import core.night.clock.renderers.NumberClock
import core.night.clock.renderers.ScreenFace
import core.night.clock.renderers.SevenClock
import core.night.clock.renderers.SpiderWebClock
import core.night.clock.renderers.WordClock
import display.DisplayUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import preferences.AppPreferences
import java.util.Calendar
import kotlin.reflect.KMutableProperty0

object WidgetFaces {

    /** The digital face (ClockRenderer2) drawn whole each minute; it has no second hand. */
    private object Digital : ScreenFace() {
        /**
         * The whole digital face comes from Nexus7Clock's background drawing.
         */
        override fun renderBackground(context: Context?, bitmap: Bitmap?, viewSide: Int) =
            Nexus7Clock.renderBackground(context, bitmap, viewSide)

        /**
         * Empty, so this face changes only when it is redrawn at the minute.
         */
        override fun drawHands(context: Context?, canvas: Canvas, viewSide: Int, x: Float, y: Float) {}
    }

    /**
     * The face of widget ClockNWidget and of its preview, by N (the README lists this table):
     * 0-6 draw the home page of the same number.
     */
    private val byWidget = mapOf(
        "0" to DefaultClock, "1" to SpiderWebClock, "2Digital" to Digital, "3" to AnalogClock, "4" to BasicClock,
        "5" to ModernClock, "6" to ChandelierClock, "7" to SevenClock, "8Minimal" to CircleClock,
        "9Roman" to RomanClockFace, "10" to WordClock, "11" to AngledClock, "12" to NumberClock, "13" to NineClock
    )

    /**
     * getValue throws NoSuchElementException for a name that is not in the table.
     */
    @JvmStatic
    fun of(widget: String): ScreenFace = byWidget.getValue(widget)
}

/**
 * The drawing loop of a clock widget and of its preview: every second, on the main thread, one
 * frame of the face at the current time into frame, handed on by show. The face itself is drawn
 * again only when the minute differs from drawnMinute, which a settings change resets to -1.
 */
abstract class FaceLoop(
    private val context: Context,
    widget: String,
    private val preferences: AppPreferences,
    private val faceBitmap: KMutableProperty0<Bitmap?>,
    private val frame: KMutableProperty0<Bitmap?>,
    private val canvas: KMutableProperty0<Canvas?>,
    private val drawnMinute: KMutableProperty0<Int>
) : suspend (CoroutineScope) -> Unit {

    private val face = WidgetFaces.of(widget)

    protected abstract fun show(frame: Bitmap)

    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            // Only the drawing moves to the main thread. The loop runs until its coroutine is
            // cancelled, which delay observes.
            withContext(Dispatchers.Main) { drawFrame() }
            delay(1000)
        }
    }

    private fun drawFrame() {
        var bitmap = faceBitmap.get()
        // Allocated on the first frame only. Both bitmaps share one side taken from DisplayUtils,
        // and the canvas is bound to the frame so later frames reuse it.
        if (bitmap == null) {
            val side = DisplayUtils.getBitmapSize(context)
            bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            faceBitmap.set(bitmap)
            frame.set(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888))
            canvas.set(Canvas(frame.get()!!))
        }
        // The size setting is a percent of the side less a 2 px margin, kept odd for a centre pixel.
        var size = preferences.clockSize * (bitmap!!.width - 2) / 100
        // For example, clockSize 80 and a 402 px bitmap give 80 * 400 / 100 = 320, which is
        // decremented to 319.
        if (size and 1 == 0) size--
        val minute = Calendar.getInstance()[Calendar.MINUTE]
        // -1 never equals a real minute, so a reset forces the next frame to redraw the face.
        if (minute != drawnMinute.get()) {
            drawnMinute.set(minute)
            face.renderBackground(context, bitmap, size)
        }
        val out = frame.get()!!
        // Clearing first keeps the previous second hand from showing through.
        out.eraseColor(Color.TRANSPARENT)
        val target = canvas.get()!!
        face.drawBackground(target, bitmap, out.width / 2f, out.height / 2f)
        if (preferences.showSecond) face.drawHands(context, target, size, out.width / 2f, out.height / 2f)
        show(out)
    }
}
