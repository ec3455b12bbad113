/*
 * Places two widgets of each Seven, Eight and Nine provider and counts the widget_update_action
 * broadcasts sent to that class, which must come once a second from placement until
 * ACTION_APPWIDGET_DISABLED. The image each widget shows is compared with its DrawnFace rendered
 * directly. The clock size preference is checked by measuring the drawn width after the minute
 * changes.
 */
package com.prilavex.nightclock.eightnine

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.prilavex.nightclock.R
import com.prilavex.nightclock.activity.MainActivity
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.widget.setLocalTime
import com.prilavex.nightclock.widgets.AnalogClockEightWidget
import com.prilavex.nightclock.widgets.AnalogClockNineWidget
import com.prilavex.nightclock.widgets.AnalogClockSevenWidget
import core.night.clock.renderers.DrawnFace
import core.night.clock.renderers.EightClock
import core.night.clock.renderers.NineClock
import core.night.clock.renderers.SevenClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.TimeZone

/** The Seven, Eight and Nine widgets, placed and removed as the launcher does it. */
@RunWith(ParameterizedRobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SevenEightNineWidgetTest(private val type: Class<out AppWidgetProvider>, private val face: DrawnFace) {

    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun providers() = listOf(
            arrayOf(AnalogClockSevenWidget::class.java, SevenClock),
            arrayOf(AnalogClockEightWidget::class.java, EightClock),
            arrayOf(AnalogClockNineWidget::class.java, NineClock)
        )
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val zone = TimeZone.getDefault()

    @After
    fun restoreClock() = TimeZone.setDefault(zone)

    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    /**
     * Counts every widget_update_action broadcast aimed at this provider class; the shadow keeps
     * all broadcasts sent in the test.
     */
    private fun updatesSent() = shadowOf(app).broadcastIntents
        .count { it.action == "widget_update_action" && it.component?.className == type.name }

    @Test
    fun placedWidgetsAreUpdatedEverySecondWithTheFaceAndOpenTheApp() {
        setLocalTime(10, 10, 5)
        Preferences.getInstance()!!.putValue("showsecond", false)
        val found = app.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PackageManager.GET_META_DATA)
        assertTrue(found.any { it.activityInfo.name == type.name })
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val ids = widgets.createWidgets(type, R.layout.widget, 2)
        // Placing the widgets alone sends the first update, and each later second adds one, giving
        // 1 and then 3.
        seconds(0)
        assertEquals(1, updatesSent())
        seconds(2)
        assertEquals(3, updatesSent())

        // At the default size the face spans the short side less 2, made odd, of a screen-wide square.
        val metrics = app.resources.displayMetrics
        val side = minOf(metrics.widthPixels, metrics.heightPixels)
        val expected = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
        // Side less 2, lowered by one if even: a short side of 320 gives 318 and then 317.
        face.renderBackground(app, expected, (side - 2) - (side - 2 + 1) % 2)
        for (id in ids) {
            val clock = widgets.getViewFor(id).findViewById<ImageView>(R.id.clock)
            assertTrue((clock.drawable as BitmapDrawable).bitmap.sameAs(expected))
            // A click on the clock must start MainActivity.
            clock.performClick()
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }

        // The Clock size setting is a percent of that side, taken when the minute turns.
        Preferences.getInstance()!!.putValue("clocksize", 50)
        // The size is taken when the minute turns, so the clock moves to 10:11 and an update is
        // sent by hand.
        setLocalTime(10, 11, 5)
        app.sendBroadcast(Intent(app, type).setAction("widget_update_action"))
        seconds(0)
        val picture = (widgets.getViewFor(ids[0]).findViewById<ImageView>(R.id.clock).drawable as BitmapDrawable).bitmap
        val drawn = (0 until side).filter { x -> (0 until side).any { y -> picture.getPixel(x, y) != 0 } }
        // The columns holding any non-zero pixel give the drawn width, which must be 40% to 50% of
        // the side: for 320, from 128 to 160.
        assertTrue(drawn.last() - drawn.first() + 1 in side * 4 / 10..side / 2)

        // The launcher tells the provider when its last widget is gone.
        app.sendBroadcast(Intent(app, type).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        seconds(0)
        // After disabling, three more seconds must send no further updates.
        val sent = updatesSent()
        seconds(3)
        assertEquals(sent, updatesSent())
    }
}
