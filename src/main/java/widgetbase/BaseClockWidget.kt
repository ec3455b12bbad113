package widgetbase

import android.appwidget.AppWidgetProvider

/**
 * The clock widgets' provider. The number each widget passes is a leftover of the merged build
 * (its place among the fourteen in name order); nothing reads it.
 */
open class BaseClockWidget(@Suppress("UNUSED_PARAMETER") widgetType: Int) : AppWidgetProvider()
