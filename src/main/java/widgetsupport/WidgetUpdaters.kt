/*
 * Wires FaceLoop to widgets 5 to 9 the way widgetbase's tasks do. Settings come from w.settings
 * through prefs. The bitmaps, canvas and drawn value are referenced through the widget class, so
 * every updater of that widget shares them. Each frame goes to the ids m reports for n at that
 * moment, with faceBitmap passed as FaceLoop's faceBitmap and handsBitmap as its frame.
 */
package widgetsupport

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.prilavex.nightclock.widgets.*
import widgetbase.WidgetFaceLoop
import widgetbase.prefs

// The widgets' drawing loops (widgetbase.WidgetFaceLoop).

class Clock5WidgetUpdater(w: Clock5Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "5", prefs(c, w::settings), Clock5Widget::faceBitmap, Clock5Widget::handsBitmap,
        Clock5Widget::canvas, Clock5Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

class Clock6WidgetUpdater(w: Clock6Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "6", prefs(c, w::settings), Clock6Widget::faceBitmap, Clock6Widget::handsBitmap,
        Clock6Widget::canvas, Clock6Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

class Clock7WidgetUpdater(w: Clock7Widget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "7", prefs(c, w::settings), Clock7Widget::faceBitmap, Clock7Widget::handsBitmap,
        Clock7Widget::canvas, Clock7Widget::lastDrawnValue, m, { m.getAppWidgetIds(n) })

/**
 * "8Minimal" here and "9Roman" below are the tags Clock8MinimalLoop and Clock9RomanLoop pass, so
 * the previews and the widgets draw one face.
 */
class Clock8MinimalWidgetUpdater(w: Clock8MinimalWidget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "8Minimal", prefs(c, w::settings), Clock8MinimalWidget::faceBitmap,
        Clock8MinimalWidget::handsBitmap, Clock8MinimalWidget::canvas, Clock8MinimalWidget::lastDrawnValue, m,
        { m.getAppWidgetIds(n) })

class Clock9RomanWidgetUpdater(w: Clock9RomanWidget, c: Context, m: AppWidgetManager, n: ComponentName) :
    WidgetFaceLoop(c, "9Roman", prefs(c, w::settings), Clock9RomanWidget::faceBitmap,
        Clock9RomanWidget::handsBitmap, Clock9RomanWidget::canvas, Clock9RomanWidget::lastDrawnValue, m,
        { m.getAppWidgetIds(n) })
