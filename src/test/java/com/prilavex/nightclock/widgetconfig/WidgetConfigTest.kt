/*
 * Runs every widget provider in ALL_WIDGETS through its configuration activity, which is found the
 * way a launcher finds it: from the provider's manifest meta-data XML to the activity named in its
 * configure attribute. Each test instance places a new widget through Robolectric's
 * AppWidgetManager shadow, and configure() starts the screen for that id. The tests then click the
 * screen's buttons, advance time with TestSupport, and check the preview, the activity result and
 * the widget's own frame. Tests that draw the widget end by broadcasting its deletion, and every
 * test tears the activity down through pause, stop and destroy.
 */
package com.prilavex.nightclock.widgetconfig

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.prilavex.nightclock.R
import com.prilavex.nightclock.TestSupport
import com.prilavex.nightclock.clockwidget.ALL_WIDGETS
import com.prilavex.nightclock.clockwidget.broadcast
import com.prilavex.nightclock.clockwidget.frame
import com.prilavex.nightclock.setting.SettingActivity
import com.prilavex.nightclock.settings.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.xmlpull.v1.XmlPullParser

/** Each widget's configuration screen, started as a launcher starts it when the widget is placed. */
@RunWith(ParameterizedRobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetConfigTest(private val widget: Class<out AppWidgetProvider>) {

    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun providers() = ALL_WIDGETS.map { arrayOf<Any>(it) }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit constructs the class once per test method, so every test gets its own newly placed
     * widget and id.
     */
    private val id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(widget, R.layout.widget)

    /** The launcher reads the configure activity from the provider's XML and starts it. */
    private fun configure(withId: Boolean = true): ActivityController<Activity> {
        // single fails the test unless exactly one update receiver in the package is this provider
        // class.
        val found = app.packageManager.queryBroadcastReceivers(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PackageManager.GET_META_DATA)
            .single { it.activityInfo.name == widget.name }
        val xml = found.activityInfo.loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
        // Skips ahead to the first element, the appwidget-provider root, whose attributes name the
        // configure activity.
        while (xml.next() != XmlPullParser.START_TAG) continue
        val screen = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure")
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, screen)
        // Without this extra the screen gets no widget id, which is the case
        // doneWithoutAWidgetIdStillRefreshesAndCloses covers.
        if (withId) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // If the manifest does not declare the configure activity, resolveActivity gives null and
        // the !! throws.
        assertEquals(screen, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // setup takes the activity through create, start and resume, so it is on screen as after a
        // real launch.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(screen) as Class<Activity>, intent).setup()
    }

    /**
     * This gives null while the ImageView has no drawable yet, and a drawable of any other type
     * throws ClassCastException.
     */
    private fun preview(activity: Activity) = activity.findViewById<ImageView>(R.id.preview).drawable as BitmapDrawable?

    private fun click(activity: Activity, button: Int) {
        activity.findViewById<android.view.View>(button).performClick()
        TestSupport.idle()
    }

    @Test
    fun previewShowsTheWidgetsFaceEverySecondAndAfterASettingChange() {
        val screen = configure()
        broadcast(widget, AppWidgetManager.ACTION_APPWIDGET_UPDATE, intArrayOf(id))
        TestSupport.tick()
        // The bound is 3% of the preview's pixels. For example, a 200×100 face allows fewer than
        // 600, so at most 149 of its 5000 sampled pixels may differ (149×4 is 596, while 150×4
        // reaches 600).
        val shown = preview(screen.get())!!
        // The widget with the same number draws the same face.
        assertTrue(differing(shown.bitmap, frame(id)!!.bitmap) < shown.bitmap.width * shown.bitmap.height * 3 / 100)
        TestSupport.tick(2)
        // A new drawable object after two ticks shows that the preview was redrawn rather than
        // left in place.
        assertNotSame(shown, preview(screen.get()))

        // The colour is opaque, so pixels painted with it match it exactly unless they are blended
        // at edges; more than 100 exact matches are required.
        val colour = 0xFF12AB34.toInt()
        // The dial (or, where the face has none, the numerals) takes the colours chosen in Settings.
        for (key in listOf(R.string.prefKeyBackGroundColor, R.string.prefKeyNumberColor)) {
            Preferences.getInstance()!!.putValue(app.getString(key), colour)
        }
        TestSupport.tick(2)
        val face = preview(screen.get())!!.bitmap
        val pixels = IntArray(face.width * face.height)
        face.getPixels(pixels, 0, face.width, 0, 0, face.width, face.height)
        assertTrue(pixels.count { it == colour } > 100)
        broadcast(widget, AppWidgetManager.ACTION_APPWIDGET_DELETED, intArrayOf(id))
        screen.pause().stop().destroy()
    }

    private fun differing(a: Bitmap, b: Bitmap): Int {
        assertEquals(a.width, b.width)
        // Samples every second column and row, a quarter of the pixels, then multiplies the count
        // by 4 to estimate the whole. Only the widths are compared, so b must be at least as tall
        // as a.
        return (0 until a.width step 2).sumOf { x -> (0 until a.height step 2).count { y -> a.getPixel(x, y) != b.getPixel(x, y) } } * 4
    }

    @Test
    fun settingsOpensTheSettingsScreen() {
        val screen = configure()
        click(screen.get(), R.id.btnSettings)
        // nextStartedActivity is the intent the screen started; this throws if nothing was started
        // or the intent had no explicit component.
        assertEquals(SettingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        screen.pause().stop().destroy()
    }

    @Test
    fun doneReturnsTheWidgetIdRefreshesTheWidgetsAndCloses() {
        val screen = configure()
        TestSupport.clearWidgetStamp(widget)
        click(screen.get(), R.id.btnDone)
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).resultCode)
        assertEquals(id, shadowOf(screen.get()).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))
        assertTrue(screen.get().isFinishing)
        TestSupport.tick()
        // A frame for the placed widget after one tick is what shows that Done refreshed it.
        assertNotNull(frame(id))
        broadcast(widget, AppWidgetManager.ACTION_APPWIDGET_DELETED, intArrayOf(id))
        screen.pause().stop().destroy()
    }

    @Test
    fun doneWithoutAWidgetIdStillRefreshesAndCloses() {
        val screen = configure(withId = false)
        TestSupport.clearWidgetStamp(widget)
        click(screen.get(), R.id.btnDone)
        // With no id the screen sets no result intent, and the result code is not checked here.
        assertNull(shadowOf(screen.get()).resultIntent)
        assertTrue(screen.get().isFinishing)
        TestSupport.tick()
        assertNotNull(frame(id))
        broadcast(widget, AppWidgetManager.ACTION_APPWIDGET_DELETED, intArrayOf(id))
        screen.pause().stop().destroy()
    }

    @Test
    fun cancelClosesWithoutAResult() {
        val screen = configure()
        click(screen.get(), R.id.btnCancel)
        // RESULT_CANCELED is also what an activity returns when setResult is never called, so this
        // check holds either way; the null intent below is the stricter check.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).resultCode)
        assertNull(shadowOf(screen.get()).resultIntent)
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
    }

    @Test
    fun closingTheScreenStopsThePreviewsDrawing() {
        val screen = configure()
        // getField reads only public fields. The field holds a Lazy, and value creates the model
        // if it does not exist yet.
        val model = (screen.get().javaClass.getField("viewModel").get(screen.get()) as Lazy<*>).value!!
        // Takes the first public field whose declared type is exactly MutableLiveData, read here
        // as the stream of preview frames.
        @Suppress("UNCHECKED_CAST")
        val frames = model.javaClass.fields.first { it.type == MutableLiveData::class.java }.get(model) as MutableLiveData<Any?>
        var drawn = 0
        // observeForever ignores lifecycles and is never removed, so it keeps counting after
        // destroy. It is also called at once if the LiveData already holds a value.
        frames.observeForever { drawn++ }
        TestSupport.tick()
        assertTrue(drawn > 0)
        screen.pause().stop().destroy()
        // Reset after destroy, so the zero below counts only frames posted during the two later
        // ticks.
        drawn = 0
        TestSupport.tick(2)
        assertEquals(0, drawn)
    }
}
