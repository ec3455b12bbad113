/*
 * Follows the clock widget providers through their broadcasts. place() creates a host widget,
 * sends the update that starts drawing and waits a tick, and frame() then reads the drawable last
 * pushed to that widget's view. Tests compare frames by identity: a running widget replaces its
 * drawable every second, while a stopped one leaves the last one in place. Each test deletes what
 * it placed, so that no drawing keeps running into later tests.
 */
package com.prilavex.nightclock.clockwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.Intent
import android.graphics.Bitmap
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widgets.Clock0Widget
import com.prilavex.nightclock.widgets.Clock5Widget
import com.prilavex.nightclock.widgets.Clock9RomanWidget
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** When the clock widgets start and stop drawing, and what makes them draw their face again. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockWidgetLifeTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Robolectric's shadow of the widget manager, used to create host widgets and to read their
     * views.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Finds the single runtime-registered receiver of exactly this class; single() fails on none
     * or several, so the EventBus checks refer to one definite object.
     */
    private fun receiver(type: Class<*>): BroadcastReceiver =
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.single { it.javaClass == type }

    /**
     * Returns the new widget id after its first frame has had a tick to appear.
     */
    private fun place(type: Class<out android.appwidget.AppWidgetProvider>): Int {
        val id = widgets.createWidget(type, R.layout.widget)
        broadcast(type, AppWidgetManager.ACTION_APPWIDGET_UPDATE, intArrayOf(id))
        TestSupport.tick()
        return id
    }

    @Test
    fun updateWithNoWidgetPlacedStartsNothing() {
        // An update carrying an empty id array must not start a drawing loop.
        broadcast(Clock5Widget::class.java, AppWidgetManager.ACTION_APPWIDGET_UPDATE, intArrayOf())
        // Placed afterwards, without an update of its own: a running loop would draw it.
        val id = widgets.createWidget(Clock5Widget::class.java, R.layout.widget)
        // Two ticks give a running loop time to draw, and a null frame means nothing ever set the
        // clock image.
        TestSupport.tick(2)
        assertNull(frame(id))
    }

    @Test
    fun deletedStopsTheDrawingAndTheEventBusRegistration() {
        val id = place(Clock0Widget::class.java)
        assertTrue(EventBus.getDefault().isRegistered(receiver(Clock0Widget::class.java)))
        broadcast(Clock0Widget::class.java, AppWidgetManager.ACTION_APPWIDGET_DELETED, intArrayOf(id))
        TestSupport.tick()
        // Taken a tick after deletion; if the same object is still there two ticks later, the loop
        // has stopped and has not merely slowed down.
        val last = frame(id)
        TestSupport.tick(2)
        assertSame(last, frame(id))
        assertFalse(EventBus.getDefault().isRegistered(receiver(Clock0Widget::class.java)))
    }

    @Test
    fun updatesAndTheDeletionOnFreshReceiverObjectsKeepOneJobAndSubscriberAndStopThem() {
        // Each type gets two updates and a deletion, each on a separate provider instance, by
        // calling onReceive directly instead of going through sendBroadcast.
        for (type in ALL_WIDGETS) {
            val ids = intArrayOf(widgets.createWidget(type, R.layout.widget))
            // Android hands each broadcast to a new receiver object.
            fun fresh(action: String): AppWidgetProvider {
                // Clearing the stamp before each call keeps the second and third broadcasts from
                // falling within a second of the previous one and being ignored.
                TestSupport.clearWidgetStamp(type)
                return type.getDeclaredConstructor().newInstance().also {
                    it.onReceive(app, Intent(action).setClass(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
                }
            }
            // updateJob is read by reflection from each instance; the later job must be active and
            // the earlier one cancelled, so only one loop runs per type.
            val job = type.getField("updateJob")
            val first = fresh(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            val firstJob = job.get(first) as Job
            val second = fresh(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            val secondJob = job.get(second) as Job
            assertFalse(type.simpleName, firstJob.isActive)
            assertTrue(type.simpleName, secondJob.isActive)
            // A deletion on a third instance must cancel the job stored on the second, which the
            // third never started.
            val third = fresh(AppWidgetManager.ACTION_APPWIDGET_DELETED)
            assertFalse(type.simpleName, secondJob.isActive)
            for (receiver in listOf(first, second, third)) {
                assertFalse(type.simpleName, EventBus.getDefault().isRegistered(receiver))
            }
        }
    }

    @Test
    fun aSettingChangeRedrawsTheFaceOfEveryRunningWidgetOnTheNextTick() {
        // A colour that neither face shows before the change, as the zero counts below check.
        val colour = 0xFF12AB34.toInt()
        val types = listOf(Clock0Widget::class.java, Clock9RomanWidget::class.java)
        val ids = types.map { place(it) }
        fun coloured(id: Int): Int {
            val face = frame(id)!!.bitmap
            val pixels = IntArray(face.width * face.height)
            face.getPixels(pixels, 0, face.width, 0, 0, face.width, face.height)
            return pixels.count { it == colour }
        }
        ids.forEach { assertEquals(0, coloured(it)) }
        // The dial (or, where the face has none, the numerals) takes the colours chosen in Settings.
        for (key in listOf(R.string.prefKeyBackGroundColor, R.string.prefKeyNumberColor)) {
            // Both keys get the colour, because one face colours its dial and the other only its
            // numerals.
            Preferences.getInstance()!!.putValue(app.getString(key), colour)
        }
        // The redraw must come within two ticks with no new broadcast, and more than 100 pixels of
        // the colour counts as redrawn.
        TestSupport.tick(2)
        ids.forEach { assertTrue(coloured(it) > 100) }
        // Deleting both widgets stops their loops before the next test.
        types.forEachIndexed { i, t -> broadcast(t, AppWidgetManager.ACTION_APPWIDGET_DELETED, intArrayOf(ids[i])) }
    }

    @Test
    fun aBroadcastWithinASecondOfTheLastHandledOneIsIgnored() {
        val id = place(Clock0Widget::class.java)
        // place() sent the update at a whole second; a deletion 999 ms later is dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999))
        // Sent directly, not through broadcast(), so the stamp is not cleared and the clock is not
        // advanced.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, Clock0Widget::class.java))
        TestSupport.tick()
        val drawn = frame(id)
        TestSupport.tick(2)
        // A new drawable two ticks later shows that the loop outlived the dropped deletion.
        assertNotSame(drawn, frame(id))
        // One millisecond later the window has passed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        // Again the stamp is not cleared, so only the full second since the update lets this
        // deletion through.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, Clock0Widget::class.java))
        TestSupport.tick()
        val last = frame(id)
        TestSupport.tick(2)
        assertSame(last, frame(id))
    }

    @Test
    fun theFourteenWidgetsDrawFourteenDifferentFaces() {
        // All fourteen are created first and then updated together, so they draw in the same tick
        // and show the same time.
        val ids = ALL_WIDGETS.map { widgets.createWidget(it, R.layout.widget) }
        ALL_WIDGETS.forEachIndexed { i, type -> broadcast(type, AppWidgetManager.ACTION_APPWIDGET_UPDATE, intArrayOf(ids[i])) }
        TestSupport.tick()
        val frames = ids.map { id ->
            val face = frame(id)!!.bitmap
            // Copies each face row by row, using the bitmap width as the stride.
            IntArray(face.width * face.height).also { face.getPixels(it, 0, face.width, 0, 0, face.width, face.height) }
        }
        // The same face a second later differs in under 2% of its pixels (the second hand).
        for (i in frames.indices) for (j in i + 1 until frames.size) {
            val differing = frames[i].indices.count { frames[i][it] != frames[j][it] }
            // Every pair must differ in more than 3% of its pixels, with integer division: 10,000
            // pixels need over 300. That is above the second hand's under-2%, so no two widgets
            // share a face.
            assertTrue("${ALL_WIDGETS[i].simpleName} ${ALL_WIDGETS[j].simpleName}", differing > frames[i].size * 3 / 100)
        }
        ALL_WIDGETS.forEachIndexed { i, type -> broadcast(type, AppWidgetManager.ACTION_APPWIDGET_DELETED, intArrayOf(ids[i])) }
    }
}
