/*
 * Runs once for each of the seven widget providers. The first test finds the provider as a
 * launcher does and checks its initial layout. Placing widgets must schedule JobScheduleService,
 * an update broadcast must draw a face into each widget, and a tap must open SettingActivity. The
 * second test delivers each update to a new provider object and shows the face is redrawn only
 * when the minute changes, so a saved size appears at the next minute.
 */
package com.prilavex.nightclock.widget

import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.prilavex.nightclock.R
import com.prilavex.nightclock.job.JobScheduleService
import com.prilavex.nightclock.setting.SettingActivity
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widgets.AnalogClockFiveWidget
import com.prilavex.nightclock.widgets.AnalogClockForWidget
import com.prilavex.nightclock.widgets.AnalogClockOnesWidget
import com.prilavex.nightclock.widgets.AnalogClockSixWidget
import com.prilavex.nightclock.widgets.AnalogClockThreesWidget
import com.prilavex.nightclock.widgets.AnalogClockTwoWidget
import com.prilavex.nightclock.widgets.DigitalWidget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.xmlpull.v1.XmlPullParser
import java.util.TimeZone

/** Each Kotlin home-screen widget, placed and updated as the launcher and the job do it. */
@RunWith(ParameterizedRobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetTest(private val type: Class<out AppWidgetProvider>) {

    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun providers() = listOf(
            AnalogClockOnesWidget::class.java, AnalogClockTwoWidget::class.java,
            AnalogClockThreesWidget::class.java, AnalogClockForWidget::class.java,
            AnalogClockFiveWidget::class.java, AnalogClockSixWidget::class.java,
            DigitalWidget::class.java
        ).map { arrayOf<Any>(it) }
    }

    /**
     * Kept so restoreClock can undo the zone setLocalTime installs.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreClock() = TimeZone.setDefault(zone)

    @Test
    fun placedWidgetsScheduleTheJobShowTheFaceAndOpenSettings() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher finds the provider and its initial layout through the manifest.
        val found = app.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PackageManager.GET_META_DATA)
            .single { it.activityInfo.name == type.name }
        val xml = found.activityInfo.loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // Advances to the first start tag, the root of the provider XML, which carries
        // initialLayout.
        while (xml.next() != XmlPullParser.START_TAG) continue
        // Read in the Android namespace; 0 when the attribute is absent.
        val layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
        assertEquals(R.layout.widget, layout)

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Placing the widgets must leave exactly one pending job, for JobScheduleService.
        val ids = widgets.createWidgets(type, layout, 2)
        val jobs = app.getSystemService(JobScheduler::class.java).allPendingJobs
        assertEquals(JobScheduleService::class.java.name, jobs.single().service.className)

        // The update broadcast is delivered when the main looper idles.
        app.sendBroadcast(Intent(app, type).setAction("update_all_widgets"))
        shadowOf(Looper.getMainLooper()).idle()
        for (id in ids) {
            val clock = widgets.getViewFor(id).findViewById<ImageView>(R.id.clock)
            val face = (clock.drawable as BitmapDrawable).bitmap
            // Some pixel on the middle row is not transparent, so a face is drawn.
            assertTrue((0 until face.width).any { x -> face.getPixel(x, face.height / 2) != Color.TRANSPARENT })
            clock.performClick()
            // Tapping the face must start SettingActivity.
            assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun theFaceIsDrawnOncePerMinuteSoASavedSizeShowsWhenTheMinuteTurns() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = Preferences.getInstance()!!
        // With the second hand hidden, two faces drawn in the same minute would be equal, so any
        // difference comes from a redraw with a new setting.
        prefs.putValue(app.getString(R.string.prefKeyShowSecond), false)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidgets(type, R.layout.widget, 1).single()
        // The system hands each broadcast to a new provider object.
        fun shownAt(hour: Int, minute: Int, second: Int): Bitmap {
            setLocalTime(hour, minute, second)
            type.getDeclaredConstructor().newInstance().onReceive(app, Intent(app, type).setAction("update_all_widgets"))
            val clock = widgets.getViewFor(id).findViewById<ImageView>(R.id.clock)
            // Copied so each call returns a separate snapshot of the shown face.
            return (clock.drawable as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, false)
        }
        fun width(face: Bitmap): Int {
            // The span of columns holding any non-zero pixel; columns 10 to 89 give 80.
            val drawn = (0 until face.width).filter { x -> (0 until face.height).any { y -> face.getPixel(x, y) != 0 } }
            return drawn.last() - drawn.first() + 1
        }

        val full = shownAt(10, 10, 5)
        prefs.putValue(app.getString(R.string.prefKeyClockSize), 50)
        // At 10:10:06, still the same minute, the new size must not show yet.
        assertTrue(shownAt(10, 10, 6).sameAs(full))
        // At 10:11 the minute turns and the half size is drawn, so the face is narrower.
        val half = shownAt(10, 11, 5)
        assertTrue(width(half) < width(full))
        // Ticks that stop and start again at the same minute of a later hour draw that hour's face.
        prefs.putValue(app.getString(R.string.prefKeyClockSize), 100)
        // At 11:11 the minute equals the last one drawn but the hour differs, so the face is drawn
        // again at the restored size and is wider.
        assertTrue(width(shownAt(11, 11, 5)) > width(half))
    }
}
