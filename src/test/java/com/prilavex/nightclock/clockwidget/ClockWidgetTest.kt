/*
 * Runs one test per class in ALL_WIDGETS. Each test finds the provider through the manifest, reads
 * its initial layout from the provider XML, places two widgets and checks that each gets a
 * non-blank face, replaced every second. The top-level frame and broadcast helpers here are also
 * used by ClockWidgetLifeTest.
 */
package com.prilavex.nightclock.clockwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.widgets.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.xmlpull.v1.XmlPullParser

/** Each clock widget, placed and updated as the launcher and the widget host do it. */
@RunWith(ParameterizedRobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockWidgetTest(private val type: Class<out AppWidgetProvider>) {

    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun providers() = ALL_WIDGETS.map { arrayOf<Any>(it) }
    }

    @Test
    fun updateDrawsTheFaceIntoEachPlacedWidgetEverySecond() {
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PackageManager.GET_META_DATA)
            .single { it.activityInfo.name == type.name }
        val xml = found.activityInfo.loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // Skips ahead to the provider XML's root element, whose attributes hold the layout.
        while (xml.next() != XmlPullParser.START_TAG) continue
        // Reads initialLayout in the android namespace, or 0 when it is absent, so a missing
        // attribute fails the next assertion.
        val layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
        assertEquals(R.layout.widget, layout)

        val ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(type, layout, 2)
        broadcast(type, AppWidgetManager.ACTION_APPWIDGET_UPDATE, ids)
        TestSupport.tick()
        val first = ids.map { frame(it) }
        for (drawable in first) {
            val face = drawable!!.bitmap
            // Scans the middle row; one non-transparent pixel shows that something was drawn.
            assertTrue((0 until face.width).any { x -> face.getPixel(x, face.height / 2) != Color.TRANSPARENT })
        }
        TestSupport.tick(2)
        // An identity check: every second must bring a new drawable object.
        ids.forEachIndexed { i, id -> assertNotSame(first[i], frame(id)) }
        broadcast(type, AppWidgetManager.ACTION_APPWIDGET_DELETED, ids)
    }
}

/**
 * The order matters, because ClockWidgetLifeTest pairs this list with ids and frames by index.
 */
val ALL_WIDGETS = listOf(
    Clock0Widget::class.java, Clock1Widget::class.java, Clock2DigitalWidget::class.java, Clock3Widget::class.java,
    Clock4Widget::class.java, Clock5Widget::class.java, Clock6Widget::class.java, Clock7Widget::class.java,
    Clock8MinimalWidget::class.java, Clock9RomanWidget::class.java, Clock10Widget::class.java,
    Clock11Widget::class.java, Clock12Widget::class.java, Clock13Widget::class.java
)

/** What R.id.clock of the placed widget shows. */
fun frame(id: Int) = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id)
    .findViewById<ImageView>(R.id.clock).drawable as BitmapDrawable?

/** The host's broadcast to the provider, a second after its last one. */
fun broadcast(type: Class<*>, action: String, ids: IntArray) {
    // Clearing the stamp first keeps this broadcast from being dropped as too soon after the last
    // one.
    TestSupport.clearWidgetStamp(type)
    val app = RuntimeEnvironment.getApplication()
    app.sendBroadcast(Intent(action).setClass(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
    // Runs the receiver and whatever it posted to the main thread before returning.
    TestSupport.idle()
}
