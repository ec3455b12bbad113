/*
 * Checks the Eight and Nine wallpaper services against their DrawnFace renderers. show() builds an
 * engine and takes it through the host's create, surface and visibility calls, and then the main
 * looper is run forward in virtual seconds. Each frame is compared with expected(), which renders
 * the dial with the same face onto the saved background colour, so any difference in size,
 * position or hands makes the bitmaps unequal. Preferences are written before drawing and between
 * ticks to check which changes cause a redraw.
 */
package com.prilavex.nightclock.eightnine

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.WindowManager
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.service.AnalogClockEightService
import com.prilavex.nightclock.service.AnalogClockNineService
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.wallpaper.WallpaperTest
import com.prilavex.nightclock.widget.setLocalTime
import core.night.clock.renderers.DrawnFace
import core.night.clock.renderers.EightClock
import core.night.clock.renderers.NineClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.TimeZone

/** The Eight and Nine wallpapers, found through the manifest and shown as the wallpaper host does. */
@RunWith(ParameterizedRobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EightNineWallpaperTest(private val type: Class<out WallpaperService>, private val face: DrawnFace) {

    companion object {
        /**
         * Saved as the background colour and painted under the expected dial.
         */
        const val BG = 0xFF123456.toInt()

        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun services() = listOf(
            arrayOf(AnalogClockEightService::class.java, EightClock),
            arrayOf(AnalogClockNineService::class.java, NineClock)
        )
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()

    @After
    fun restoreClock() = TimeZone.setDefault(zone)

    private fun save(key: String, value: Any) = Preferences.getInstance()!!.putValue(key, value)

    /**
     * Advances the shadow clock and runs the main looper tasks due within n seconds; 0 runs only
     * what is due now.
     */
    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    /** The 300x500 frame the wallpaper should show without its second hand. */
    private fun expected(side: Int, x: Float, y: Float): Bitmap {
        // Renders the dial at side pixels into a 300x300 bitmap, then centres it at x and y on a
        // 300x500 frame filled with BG.
        val frame = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888)
        val dial = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        face.renderBackground(app, dial, side)
        Canvas(frame).drawColor(BG)
        face.drawBackground(Canvas(frame), dial, x, y)
        return frame
    }

    private fun doubleTap(engine: WallpaperService.Engine, start: Long) {
        // When FLAG_NOT_TOUCHABLE is set in the engine's window flags, no touches are sent.
        val flags: Int = ReflectionHelpers.getField(engine, "mWindowFlags")
        if (flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0) return
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_UP).withIndex())
            // Two down-up pairs at (100,100), with events at start, +80, +160 and +240 ms, form a
            // double tap.
            engine.onTouchEvent(MotionEvent.obtain(start, start + i * 80L, action, 100f, 100f, 0))
    }

    /** Creates an engine of the service and shows it on the surface, as the wallpaper host does. */
    private fun show(service: WallpaperService, surface: WallpaperTest.Surface): WallpaperService.Engine {
        val engine = service.onCreateEngine()
        // The surface is set as the engine's holder by reflection before onCreate, and the host's
        // order follows: create, surface created, visible.
        ReflectionHelpers.setField(engine, "mSurfaceHolder", surface)
        engine.onCreate(surface)
        engine.onSurfaceCreated(surface)
        engine.onVisibilityChanged(true)
        return engine
    }

    @Test
    fun drawsTheSavedFaceEverySecondRerendersOnChangeAndSpeaksOnDoubleTap() {
        setLocalTime(10, 10, 5)
        save("backgroundcolor", BG)
        save("clocksize", 50)
        save("clockDx", 100f)
        save("showsecond", false)
        val found = app.packageManager.queryIntentServices(
            Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
        // The service must be declared in the manifest for the wallpaper interface.
        assertTrue(found.any { it.serviceInfo.name == type.name })
        val surface = WallpaperTest.Surface(300, 500)
        val engine = show(Robolectric.buildService(type).create().get(), surface)
        // Runs what is due now, which draws the first frame.
        seconds(0)
        // 50% of 298 is 149 px; a clockDx of 100 puts its right edge at the frame's edge.
        assertTrue(surface.bitmap.sameAs(expected(149, 225.5f, 250f)))

        save("showsecond", true)
        val drawn = surface.frames
        seconds(2)
        // surface.frames counts draws; with seconds shown, two seconds bring exactly two more.
        assertEquals(drawn + 2, surface.frames)
        // The second hand makes the frame differ from the secondless picture.
        assertFalse(surface.bitmap.sameAs(expected(149, 225.5f, 250f)))

        // Without seconds nothing is drawn until the minute turns, unless a setting changes.
        save("showsecond", false)
        seconds(1)
        save("numbercolor", Color.GREEN)
        seconds(1)
        // The reference dial is rendered after the colour change, so a frame that still shows the
        // second hand fails here.
        assertTrue(surface.bitmap.sameAs(expected(149, 225.5f, 250f)))

        // With the 24-hour format, the spoken time is 10:10 with no AM or PM.
        save("is12hr", false)
        val speech = shadowOf(AppNightClocks.getInstance()!!.getSpeechEngine())
        val spoken = speech.spokenTextList.size
        // Only texts spoken after the count taken above are compared.
        doubleTap(engine, 0)
        assertEquals(listOf("10:10"), speech.spokenTextList.drop(spoken))
        speech.clearLastSpokenText()
        save("isspeak", false)
        // Starting at 1000 ms keeps this tap apart from the first; with isspeak off, nothing may
        // be spoken.
        doubleTap(engine, 1000)
        assertNull(speech.lastSpokenText)
    }

    @Test
    fun bothShownEnginesTurnToTheNewMinuteAndTickOnANewSurface() {
        // At 58 seconds; the time is then moved to the next minute directly with setLocalTime.
        setLocalTime(10, 10, 58)
        save("backgroundcolor", BG)
        save("showsecond", false)
        // The preview and the home screen each show an engine of the one service.
        val service = Robolectric.buildService(type).create().get()
        val preview = WallpaperTest.Surface(300, 500)
        val home = WallpaperTest.Surface(300, 500)
        show(service, preview)
        val engine = show(service, home)
        seconds(0)
        setLocalTime(10, 11, 0)
        // One second after the jump to 10:11:00, both engines must have redrawn for the new minute
        // even though seconds are off.
        seconds(1)
        // 100% of 298 is 298, made odd.
        assertTrue(preview.bitmap.sameAs(expected(297, 150f, 250f)))
        assertTrue(home.bitmap.sameAs(expected(297, 150f, 250f)))

        // The host replaces the surface of a shown wallpaper, e.g. on rotation.
        save("showsecond", true)
        // Destroying and recreating the same surface must restart per-second drawing, so three
        // seconds bring exactly three frames.
        engine.onSurfaceDestroyed(home)
        engine.onSurfaceCreated(home)
        val drawn = home.frames
        seconds(3)
        assertEquals(drawn + 3, home.frames)
    }
}
