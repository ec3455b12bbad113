/*
 * Walks a fixed list of provider classes. For each one that has widgets placed, it sends an
 * explicit update broadcast carrying those widget ids.
 */
package appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.prilavex.nightclock.widgets.*

/** Refreshes the placed clock widgets, as the host does: APPWIDGET_UPDATE to each provider with its ids. */
object WidgetUpdater {

    // A provider missing from this list is never refreshed by updateAll.
    private val PROVIDERS = listOf(
        Clock0Widget::class.java, Clock1Widget::class.java, Clock2DigitalWidget::class.java, Clock3Widget::class.java,
        Clock4Widget::class.java, Clock5Widget::class.java, Clock6Widget::class.java, Clock7Widget::class.java,
        Clock8MinimalWidget::class.java, Clock9RomanWidget::class.java, Clock10Widget::class.java,
        Clock11Widget::class.java, Clock12Widget::class.java, Clock13Widget::class.java
    )

    @JvmStatic
    fun updateAll(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        for (provider in PROVIDERS) {
            val ids = manager.getAppWidgetIds(ComponentName(context, provider))
            // Providers with no placed widgets get no broadcast at all.
            if (ids.isEmpty()) continue
            // setClass makes the broadcast explicit, so only that provider receives it.
            context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids))
        }
    }
}
