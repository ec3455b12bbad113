package com.prilavex.nightclock.clockface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import display.DisplayUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import preferences.AppPreferences
import java.util.Calendar
import kotlin.reflect.KMutableProperty0

/**
 * A face as the clock widgets and their previews draw it: draw puts the dial with the hour and
 * minute hands of the current time into a square bitmap, size across; centre puts that bitmap in
 * the middle of the frame; hand adds the second hand (the digital face has none).
 */
class WidgetFace(
    val draw: (Context, Bitmap?, Int) -> Unit,
    val centre: (Canvas?, Bitmap?) -> Unit,
    val hand: ((Context, Canvas?, Int) -> Unit)?
)

object WidgetFaces {

    private val faceDrawer2 = WidgetFace({ c, b, s -> ClockFaceDrawer2.drawClockFace(c, b, s) },
        { c, b -> ClockFaceDrawer2.drawBitmapCentered(c, b) }, { c, v, s -> ClockFaceDrawer2.drawSecondHand(c, v, s) })
    private val faceRenderer2 = WidgetFace({ c, b, s -> ClockFaceRenderer2.drawClock(c, b, s) },
        { c, b -> ClockFaceRenderer2.drawBitmapCentered(c, b) }, { c, v, s -> ClockFaceRenderer2.drawSecondHand(c, v, s) })
    private val digital = WidgetFace({ c, b, s -> ClockRenderer2.drawClock(c, b, s) },
        { c, b -> ClockRenderer2.drawCentered(c, b) }, null)
    private val faceRenderer = WidgetFace({ c, b, s -> ClockFaceRenderer.drawClockFace(c, b, s) },
        { c, b -> ClockFaceRenderer.drawBitmapCentered(c, b) }, { c, v, s -> ClockFaceRenderer.drawSecondHand(c, v, s) })
    private val faceDrawer = WidgetFace({ c, b, s -> ClockFaceDrawer.drawFace(c, b, s) },
        { c, b -> ClockFaceDrawer.drawBitmapCentered(c, b) }, { c, v, s -> ClockFaceDrawer.drawHands(c, v, s) })
    private val drawer = WidgetFace({ c, b, s -> ClockDrawer.drawFace(c, b, s) },
        { c, b -> ClockDrawer.drawBitmapCentered(c, b) }, { c, v, s -> ClockDrawer.drawSecondHand(c, v, s) })
    private val renderer = WidgetFace({ c, b, s -> ClockRenderer.drawFace(c, b, s) },
        { c, b -> ClockRenderer.drawBitmapCentered(c, b) }, { c, v, s -> ClockRenderer.drawHands(c, v, s) })
    private val roman = WidgetFace({ c, b, s -> RomanClockFace.drawFace(c, b, s) },
        { c, b -> RomanClockFace.drawBitmapCentered(c, b) }, { c, v, s -> RomanClockFace.drawSecondHand(c, v, s) })

    /** The face of widget ClockNWidget and of its preview, by N (the README lists this table). */
    private val byWidget = mapOf(
        "0" to faceDrawer2, "1" to faceRenderer2, "2Digital" to digital, "3" to faceRenderer,
        "4" to faceDrawer, "5" to drawer, "6" to renderer, "7" to faceDrawer2, "8Minimal" to faceRenderer2,
        "9Roman" to roman, "10" to faceRenderer, "11" to faceDrawer, "12" to drawer, "13" to renderer
    )

    @JvmStatic
    fun of(widget: String): WidgetFace = byWidget.getValue(widget)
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
            withContext(Dispatchers.Main) { drawFrame() }
            delay(1000)
        }
    }

    private fun drawFrame() {
        var bitmap = faceBitmap.get()
        if (bitmap == null) {
            val side = DisplayUtils.getBitmapSize(context)
            bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            faceBitmap.set(bitmap)
            frame.set(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888))
            canvas.set(Canvas(frame.get()!!))
        }
        // The size setting is a percent of the side less a 2 px margin, kept odd for a centre pixel.
        var size = preferences.clockSize * (bitmap!!.width - 2) / 100
        if (size and 1 == 0) size--
        val minute = Calendar.getInstance()[Calendar.MINUTE]
        if (minute != drawnMinute.get()) {
            drawnMinute.set(minute)
            face.draw(context, bitmap, size)
        }
        val out = frame.get()!!
        out.eraseColor(Color.TRANSPARENT)
        face.centre(canvas.get(), bitmap)
        if (preferences.showSecond) face.hand?.invoke(context, canvas.get(), size)
        show(out)
    }
}
