/*
 * Tests the screen saver as its starter launches it. Each test stores settings, calls
 * ScreenSaverStarter, resolves the sent intent to an activity class and builds it, then checks the
 * ScreenActivity's window, views, drawn bitmaps, touch handling, speech and shutdown. Native
 * graphics mode gives the bitmaps real pixels, so frames are compared pixel by pixel and against
 * the home pages' drawers. Settings stay stored for the rest of a test, so a later start inherits
 * earlier values it does not override. Each built controller goes into started, and closeAll tears
 * down those still alive.
 */
package com.prilavex.nightclock.screensaver

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import app.clock.core.feature.screensaver.starter.ScreenSaverStarter
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.activity.ScreenActivity
import com.prilavex.nightclock.clockface.ClockDrawer
import com.prilavex.nightclock.clockface.ClockFaceDrawer
import com.prilavex.nightclock.clockface.ClockFaceDrawer2
import com.prilavex.nightclock.clockface.ClockFaceRenderer
import com.prilavex.nightclock.clockface.ClockFaceRenderer2
import com.prilavex.nightclock.clockface.ClockRenderer
import com.prilavex.nightclock.clockface.ClockRenderer2
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widget.ShimmerTextView
import core.night.clock.events.ScreenEvent
import core.night.clock.renderers.AngledClock
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class ScreenSaverTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers in build order; start returns the newest, and closeAll destroys those not yet
     * destroyed.
     */
    private val started = mutableListOf<ActivityController<Activity>>()

    /** Saves the settings through the settings' own class, then starts the screen saver by its starter. */
    private fun start(vararg settings: Pair<String, Any>): ScreenActivity {
        settings.forEach { (key, value) -> Preferences.getInstance()!!.putValue(key, value) }
        // The starter only sends an intent; the test resolves and builds the activity itself.
        ScreenSaverStarter.start(app, "test")
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name) as Class<Activity>
        started += Robolectric.buildActivity(type, intent).setup()
        TestSupport.idle()
        return started.last().get() as ScreenActivity
    }

    /**
     * Robolectric runs frames ahead as far as a looper idle reaches and ends even an endless
     * animator; with frames paused they come only as the test lets time pass, so the shimmer is
     * seen running.
     */
    private fun startShimmering(vararg settings: Pair<String, Any>): ScreenActivity {
        ShadowChoreographer.setPaused(true)
        val activity = start(*settings)
        // 100 ms of main-looper time lets the shimmer start while frames stay paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return activity
    }

    @After
    fun closeAll() = started.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /** The dial's side at "clocksize" 100: the screen's short side less 2, made odd. */
    private fun fullSide(activity: ScreenActivity) = (activity.screenSize - 2).let { if (it % 2 == 0) it - 1 else it }

    private fun secondHandPixels(activity: ScreenActivity): Int {
        // frameBitmap is the full drawn frame, dial and hands; its pixels are copied out to count
        // them.
        val frame = activity.frameBitmap!!
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        // Only exact GREEN pixels count, so the tests set secondcolor to GREEN.
        return pixels.count { it == GREEN }
    }

    @Test
    fun startsFullScreenOverTheLockScreenWithTheSavedColourSizeAndOffset() {
        val activity = start("backgroundcolor" to BLUE, "screensaverclock" to 11, "clocksize" to 50,
            "clockDx" to 100f, "clockDy" to -100f, "showsecond" to true, "secondcolor" to GREEN)
        assertEquals(BLUE, (activity.findViewById<View>(R.id.rlscreen).background as ColorDrawable).color)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(shadowOf(activity).showWhenLocked)
        // Half size, pushed into the top right corner: the dial's hub is there, the rest is empty.
        val frame = activity.frameBitmap!!
        // Half the frame width is used as the dial side. At width 720, side is 360, so the hub is
        // sought at (540, 180), the centre of the top-right quarter, and the bottom-left quarter's
        // centre must stay transparent.
        val side = frame.width / 2
        assertTrue(frame.getPixel(frame.width - side / 2, side / 2) != 0)
        assertEquals(0, frame.getPixel(frame.width / 4, frame.height * 3 / 4))
        assertTrue(secondHandPixels(activity) > 0)
        // A second start keeps the stored GREEN; with showsecond off, no green pixel may remain.
        assertEquals(0, secondHandPixels(start("showsecond" to false)))
    }

    @Test
    fun eachStyleDrawsItsOwnFaceAndStylesZeroToSixThoseOfTheHomePages() {
        // The drawers the home pager's pages 0-6 preview with.
        val pages = listOf<(Context, Bitmap, Int) -> Unit>(
            { c, b, s -> ClockFaceDrawer2.drawClockFace(c, b, s) },
            { c, b, s -> ClockFaceRenderer2.drawClock(c, b, s) },
            { c, b, s -> ClockRenderer2.drawClock(c, b, s) },
            { c, b, s -> ClockFaceRenderer.drawClockFace(c, b, s) },
            { c, b, s -> ClockFaceDrawer.drawFace(c, b, s) },
            { c, b, s -> ClockDrawer.drawFace(c, b, s) },
            { c, b, s -> ClockRenderer.drawFace(c, b, s) })
        // Styles 0-12 are started with the second hand off, so each dial depends on the style
        // alone.
        val dials = (0..12).map { style ->
            val activity = start("screensaverclock" to style, "showsecond" to false)
            val dial = activity.clockBitmap!!
            // Any other style is the default face, that of page 0.
            pages.getOrNull(if (style == 12) 0 else style)?.let { draw ->
                val page = Bitmap.createBitmap(dial.width, dial.height, Bitmap.Config.ARGB_8888)
                // Each page drawer paints a blank bitmap of the dial's size at fullSide; the
                // result must equal the screen saver's dial pixel for pixel.
                draw(activity, page, fullSide(activity))
                assertTrue("style $style", page.sameAs(dial))
            }
            dial
        }
        // Styles 0-11 must all differ pairwise; 12 is left out as it draws style 0's face.
        for (a in 0..11) for (b in a + 1..11) assertFalse("styles $a and $b", dials[a].sameAs(dials[b]))
    }

    @Test
    fun redrawsEverySecondInTheChosenStyleAndRendersTheDialAgainOnANewMinute() {
        val activity = start("screensaverclock" to 9, "showsecond" to true)
        // A copy keeps the earlier frame for comparison after the redraw.
        val before = activity.frameBitmap!!.copy(Bitmap.Config.ARGB_8888, false)
        // With lastMinute at -1 the next tick finds a new minute and renders the dial again.
        activity.lastMinute = -1
        TestSupport.tick(2)
        assertFalse(before.sameAs(activity.frameBitmap))
        // The expected dial is a screenSize square drawn by AngledClock at fullSide, which style 9
        // must produce.
        val dial = Bitmap.createBitmap(activity.screenSize, activity.screenSize, Bitmap.Config.ARGB_8888)
        AngledClock.renderBackground(activity, dial, fullSide(activity))
        assertTrue(dial.sameAs(activity.clockBitmap))
    }

    @Test
    fun theShimmerLabelRunsInTheSecondColourOrIsHidden() {
        val label = startShimmering("secondcolor" to GREEN, "HideSlideToUnlockLabel" to false)
            .let { it.shimmer!! to it.findViewById<ShimmerTextView>(R.id.shimmer_tv) }
        // The label's reflection colour follows secondcolor.
        assertEquals(GREEN, label.second.reflectionColor)
        assertTrue(label.first.isAnimating)
        assertEquals(View.VISIBLE, label.second.visibility)
        // Hiding the label makes it GONE, not merely still.
        val hidden = start("HideSlideToUnlockLabel" to true).findViewById<View>(R.id.shimmer_tv)
        assertEquals(View.GONE, hidden.visibility)
    }

    private fun swipe(activity: ScreenActivity, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val view = activity.findViewById<View>(R.id.rlscreen)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        // One move at the midpoint between down and up, each step 100 ms apart, sent to the root
        // layout.
        view.dispatchTouchEvent(
            MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    @Test
    fun aSidewaysSwipeClosesItAndOtherSwipesDoNot() {
        val leftward = start()
        // About 400 px sideways with 20 px of vertical drift closes it, in either direction.
        swipe(leftward, 500f, 400f, 100f, 420f)
        assertTrue(leftward.isFinishing)
        val rightward = start()
        swipe(rightward, 100f, 400f, 500f, 380f)
        assertTrue(rightward.isFinishing)
        val downward = start()
        // Swipes of 600 px down and then up, each with 20 px of drift, must leave it open.
        swipe(downward, 300f, 100f, 320f, 700f)
        swipe(downward, 300f, 700f, 280f, 100f)
        assertFalse(downward.isFinishing)
    }

    /** A double tap whose taps each move a little; what was spoken meanwhile. */
    private fun doubleTap(activity: ScreenActivity): List<String> {
        val tts = shadowOf(AppNightClocks.getInstance()!!.getSpeechEngine())
        val before = tts.spokenTextList.size
        val view = activity.findViewById<View>(R.id.rlscreen)
        val t = SystemClock.uptimeMillis()
        // Two taps 150 ms apart, each moving 1 px before lifting, so slight movement must not
        // spoil the double tap.
        for (down in longArrayOf(t, t + 150)) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300f, 400f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 25, MotionEvent.ACTION_MOVE, 301f, 401f, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 301f, 401f, 0))
        }
        // Only text spoken since the call is returned, as the engine's list is shared across
        // activities and tests.
        return tts.spokenTextList.drop(before)
    }

    @Test
    fun aDoubleTapSpeaksTheTimeOnceWhenSpeakingIsOn() {
        assertEquals(listOf(SimpleDateFormat("HH:mm", Locale.US).format(Date())),
            doubleTap(start("isspeak" to true, "is12hr" to false)))
        // isspeak stays true from the previous start; each expected list holds one entry, so the
        // time is spoken once.
        assertEquals(listOf(SimpleDateFormat("hh:mm a", Locale.US).format(Date())), doubleTap(start("is12hr" to true)))
        assertEquals(emptyList<String>(), doubleTap(start("isspeak" to false)))
    }

    @Test
    fun aScreenEventClosesItAndClosingStopsTickShimmerAndEventBus() {
        val activity = startShimmering()
        // Before closing, the shimmer runs and the activity is registered on the default EventBus.
        assertTrue(activity.shimmer!!.isAnimating)
        assertTrue(EventBus.getDefault().isRegistered(activity))
        EventBus.getDefault().post(ScreenEvent())
        assertTrue(activity.isFinishing)
        // Destroying through the controller must dispose the tick subscription, stop the shimmer
        // and unregister from the bus.
        started.last().pause().stop().destroy()
        assertTrue(activity.disposable!!.isDisposed)
        assertFalse(activity.shimmer!!.isAnimating)
        assertFalse(EventBus.getDefault().isRegistered(activity))
    }

    companion object {
        /**
         * Opaque colours; GREEN is also the value secondHandPixels counts.
         */
        const val BLUE = 0xFF1040C0.toInt()
        const val GREEN = 0xFF00FF00.toInt()
    }
}
