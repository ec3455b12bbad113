/*
 * Runs once for each of the seven live wallpaper services. Each run finds the service through the
 * package manager as the wallpaper picker does and checks its manifest entry and WallpaperInfo. It
 * then builds an engine and hands it a Surface whose canvas draws into a bitmap and counts frames.
 * Advancing the main looper second by second shows the engine's ticks, its redraws after saved
 * changes, its stop when hidden and its speech on a double tap. show must come first, since it
 * gives the engine its surface and makes it visible.
 */
package com.prilavex.nightclock.wallpaper

import android.Manifest
import android.app.WallpaperInfo
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.WindowManager
import com.android.internal.view.BaseSurfaceHolder
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.service.AnalogClockFiveService
import com.prilavex.nightclock.service.AnalogClockForService
import com.prilavex.nightclock.service.AnalogClockOnesService
import com.prilavex.nightclock.service.AnalogClockSixService
import com.prilavex.nightclock.service.AnalogClockThreesService
import com.prilavex.nightclock.service.AnalogClockTwoService
import com.prilavex.nightclock.service.DigitalClockService
import com.prilavex.nightclock.setting.SettingActivity
import com.prilavex.nightclock.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** Each live wallpaper, started and shown by the test as the wallpaper host shows it. */
@RunWith(ParameterizedRobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperTest(private val type: Class<out WallpaperService>) {

    companion object {
        /**
         * An opaque colour saved before drawing, so parts of the frame the face leaves untouched
         * can be matched pixel for pixel.
         */
        const val BG = 0xFF123456.toInt()

        /**
         * Each service class becomes one parameter array, and the name pattern uses the class as
         * the run's name.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun services() = listOf(
            AnalogClockOnesService::class.java, AnalogClockTwoService::class.java,
            AnalogClockThreesService::class.java, AnalogClockForService::class.java,
            AnalogClockFiveService::class.java, AnalogClockSixService::class.java,
            DigitalClockService::class.java
        ).map { arrayOf<Any>(it) }
    }

    /** The surface the host gives an engine: a canvas on a bitmap, counting the frames drawn. */
    class Surface(width: Int, height: Int) : BaseSurfaceHolder() {
        /**
         * Every lockCanvas returns a new Canvas over this same bitmap, so the bitmap always holds
         * the latest frame. frames counts those calls.
         */
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        var frames = 0
        override fun lockCanvas(): Canvas = Canvas(bitmap).also { frames++ }
        /**
         * Nothing needs posting because drawing already went into the bitmap.
         */
        override fun unlockCanvasAndPost(canvas: Canvas?) {}
        override fun onUpdateSurface() {}
        override fun onRelayoutContainer() {}
        override fun onAllowLockCanvas() = true
        override fun isCreating() = false
        override fun setKeepScreenOn(screenOn: Boolean) {}
    }

    private fun save(key: Int, value: Any) =
        Preferences.getInstance()!!.putValue(RuntimeEnvironment.getApplication().getString(key), value)

    /**
     * Advances the main looper's clock by [n] seconds, running everything scheduled within that
     * time.
     */
    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    /** Finds the wallpaper as the picker does, creates it and its engine, hands it the surface. */
    private fun show(surface: Surface): WallpaperService.Engine {
        val app = RuntimeEnvironment.getApplication()
        // single fails unless exactly one wallpaper service in the manifest has this class name.
        val found = app.packageManager.queryIntentServices(
            Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
            .single { it.serviceInfo.name == type.name }
        // The manifest entry must require BIND_WALLPAPER and name SettingActivity as the settings
        // screen. It must also give a non-empty description and a thumbnail.
        assertEquals(Manifest.permission.BIND_WALLPAPER, found.serviceInfo.permission)
        val info = WallpaperInfo(app, found)
        assertEquals(SettingActivity::class.java.name, info.settingsActivity)
        assertTrue(info.loadDescription(app.packageManager).isNotEmpty())
        assertNotNull(info.loadThumbnail(app.packageManager))
        val engine = Robolectric.buildService(type).create().get().onCreateEngine()
        // Set by reflection so the engine's own holder field is the same fake surface passed to
        // the callbacks below.
        ReflectionHelpers.setField(engine, "mSurfaceHolder", surface)
        // The callbacks come in the order a host makes them: create, surface created, then
        // visible. Idling runs the drawing that visibility starts.
        engine.onCreate(surface)
        engine.onSurfaceCreated(surface)
        engine.onVisibilityChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        return engine
    }

    /** The host delivers touches only to a wallpaper window that accepts them. */
    private fun touch(engine: WallpaperService.Engine, action: Int, time: Long) {
        // The window flags are read by reflection. An event is dropped when FLAG_NOT_TOUCHABLE is
        // set, as the host would drop it.
        val flags: Int = ReflectionHelpers.getField(engine, "mWindowFlags")
        if (flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE == 0)
            // Every event is at (100, 100) with down time 0; only the action and the event time
            // differ.
            engine.onTouchEvent(MotionEvent.obtain(0, time, action, 100f, 100f, 0))
    }

    @Test
    fun drawsTicksRedrawsStopsAndSpeaks() {
        save(R.string.prefKeyBackGroundColor, BG)
        val surface = Surface(300, 500)
        val engine = show(surface)
        val frame = surface.bitmap
        // The face fills the centred 300 px square; above and below it the saved background.
        val outside = (0 until 300).all { x -> (0 until 100).all { y ->
            frame.getPixel(x, y) == BG && frame.getPixel(x, 499 - y) == BG } }
        assertTrue(outside)
        // Inside the square, at least one pixel must differ from the background, so a face was
        // drawn.
        assertTrue((0 until 300).any { x -> (100 until 400).any { y -> frame.getPixel(x, y) != BG } })

        var drawn = surface.frames
        seconds(1)
        // One second of looper time must give exactly one more frame.
        assertEquals(drawn + 1, surface.frames)

        // The digital face has no second hand, so hiding it is checked on the analogue faces only.
        if (type != DigitalClockService::class.java) {
            // A snapshot is taken because the surface bitmap is redrawn in place.
            val withSecondHand = frame.copy(Bitmap.Config.ARGB_8888, false)
            save(R.string.prefKeyShowSecond, false)
            seconds(1)
            assertFalse(frame.sameAs(withSecondHand))
        }
        val before = frame.copy(Bitmap.Config.ARGB_8888, false)
        // A clock size of 50 must change the next frame.
        save(R.string.prefKeyClockSize, 50)
        seconds(1)
        assertFalse(frame.sameAs(before))

        save(R.string.prefKeyShowSecond, true)
        // Hidden wallpapers must stop drawing: three seconds add no frames.
        engine.onVisibilityChanged(false)
        drawn = surface.frames
        seconds(3)
        assertEquals(drawn, surface.frames)

        // The 24-hour form is saved so the spoken text can be compared with an HH:mm format of
        // now.
        save(R.string.prefKeyis12Hr, false)
        val speech = shadowOf(AppNightClocks.getInstance()!!.getSpeechEngine())
        val spoken = speech.spokenTextList.size
        // A down and up at 0 and 50 ms, then again at 150 and 200 ms.
        touch(engine, MotionEvent.ACTION_DOWN, 0)
        touch(engine, MotionEvent.ACTION_UP, 50)
        touch(engine, MotionEvent.ACTION_DOWN, 150)
        touch(engine, MotionEvent.ACTION_UP, 200)
        // One double tap speaks the time once.
        assertEquals(listOf(SimpleDateFormat("HH:mm", Locale.US).format(Date())),
            speech.spokenTextList.drop(spoken))
    }

    /**
     * Destroying and recreating the surface of a shown wallpaper must leave it ticking once a
     * second, so three seconds give three frames.
     */
    @Test
    fun keepsTickingWhenTheSurfaceIsMadeAgain() {
        val surface = Surface(300, 500)
        val engine = show(surface)
        // The host replaces the surface of a shown wallpaper, e.g. on rotation.
        engine.onSurfaceDestroyed(surface)
        engine.onSurfaceCreated(surface)
        val drawn = surface.frames
        seconds(3)
        assertEquals(drawn + 3, surface.frames)
    }
}
