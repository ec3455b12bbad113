/*
 * Joins FaceLoop to placed home-screen widgets. Each task reads its settings from the widget
 * instance w through prefs, which returns the stored AppPreferences or else creates, stores and
 * returns one bound to the context of that first call. FaceLoop's storage is referenced through
 * the widget class, not through w, so every task of one widget type shares the same bitmaps,
 * canvas and drawn value. show builds a fresh RemoteViews for each frame and pushes it to every id
 * that ids returns at that moment.
 */
package widgetbase

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.RemoteViews
import com.prilavex.nightclock.R
import com.prilavex.nightclock.clockface.FaceLoop
import com.prilavex.nightclock.widgets.*
import preferences.AppPreferences
import kotlin.reflect.KMutableProperty0

/** A clock widget's drawing loop: each frame goes into R.id.clock of every placed widget. */
abstract class WidgetFaceLoop(
    private val context: Context, widget: String, preferences: AppPreferences,
    faceBitmap: KMutableProperty0<Bitmap?>, frame: KMutableProperty0<Bitmap?>, canvas: KMutableProperty0<Canvas?>,
    drawnMinute: KMutableProperty0<Int>, private val manager: AppWidgetManager, private val ids: () -> IntArray
) : FaceLoop(context, widget, preferences, faceBitmap, frame, canvas, drawnMinute) {

    override fun show(frame: Bitmap) {
        // updateAppWidget replaces the whole view set, so only the image set here differs from the
        // layout as inflated.
        val views = RemoteViews(context.packageName, R.layout.widget)
        views.setImageViewBitmap(R.id.clock, frame)
        // ids() is asked on every frame, so the component-based tasks follow widgets placed or
        // removed in the meantime; an empty array updates nothing.
        for (id in ids()) manager.updateAppWidget(id, views)
    }
}

/** The widget's settings field, filled on the first update. */
fun prefs(context: Context, field: KMutableProperty0<AppPreferences?>) =
    field.get() ?: AppPreferences(context).also { field.set(it) }

/**
 * Only Clock0 takes a fixed ids array, placed before the manager, so only those ids are updated on
 * each frame. Here and below, backgroundBitmap goes to FaceLoop's faceBitmap and clockBitmap to
 * its frame.
 */
class Clock0UpdateTask(w: Clock0Widget, c: Context, ids: IntArray, m: AppWidgetManager) :
    WidgetFaceLoop(c, "0", prefs(c, w::appPreferences), Clock0Widget::backgroundBitmap, Clock0Widget::clockBitmap,
        Clock0Widget::canvas, Clock0Widget::lastDrawnValue, m, { ids })

/**
 * From here on, ids come from m.getAppWidgetIds(n) on each frame, n being that widget's provider
 * component.
 */
class Clock1UpdateTask(w: Clock1Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "1", prefs(c, w::appPreferences), Clock1Widget::backgroundBitmap, Clock1Widget::clockBitmap,
        Clock1Widget::canvas, Clock1Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

/**
 * "2Digital" is the tag Clock2DigitalDrawingTask also passes, so the preview shows this same face.
 */
class Clock2DigitalUpdateTask(w: Clock2DigitalWidget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "2Digital", prefs(c, w::appPreferences), Clock2DigitalWidget::backgroundBitmap,
        Clock2DigitalWidget::clockBitmap, Clock2DigitalWidget::canvas, Clock2DigitalWidget::lastDrawnValue, m,
        { m.getAppWidgetIds(n) })

class Clock3UpdateTask(w: Clock3Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "3", prefs(c, w::appPreferences), Clock3Widget::backgroundBitmap, Clock3Widget::clockBitmap,
        Clock3Widget::canvas, Clock3Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

class Clock4UpdateTask(w: Clock4Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "4", prefs(c, w::appPreferences), Clock4Widget::backgroundBitmap, Clock4Widget::clockBitmap,
        Clock4Widget::canvas, Clock4Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

/**
 * Tags 5 to 9 are not here; their loops in widgetsupport read a settings field and use faceBitmap
 * and handsBitmap instead.
 */
class Clock10UpdateTask(w: Clock10Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "10", prefs(c, w::appPreferences), Clock10Widget::backgroundBitmap, Clock10Widget::clockBitmap,
        Clock10Widget::canvas, Clock10Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

class Clock11UpdateTask(w: Clock11Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "11", prefs(c, w::appPreferences), Clock11Widget::backgroundBitmap, Clock11Widget::clockBitmap,
        Clock11Widget::canvas, Clock11Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

class Clock12UpdateTask(w: Clock12Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "12", prefs(c, w::appPreferences), Clock12Widget::backgroundBitmap, Clock12Widget::clockBitmap,
        Clock12Widget::canvas, Clock12Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

class Clock13UpdateTask(w: Clock13Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "13", prefs(c, w::appPreferences), Clock13Widget::backgroundBitmap, Clock13Widget::clockBitmap,
        Clock13Widget::canvas, Clock13Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })
