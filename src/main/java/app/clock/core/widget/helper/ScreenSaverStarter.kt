/*
 * Keeps one self-rescheduling Runnable per provider class on the main looper, stored in ticks so
 * it can be cancelled.
 */
package app.clock.core.widget.helper

import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * What the Seven, Eight and Nine widgets share: while one of a provider's widgets is placed, that
 * provider gets "widget_update_action" every second (a main-thread loop: alarms cannot repeat
 * that often).
 */
object ScreenSaverStarter {

    private val handler = Handler(Looper.getMainLooper())
    private val ticks = HashMap<Class<*>, Runnable>()

    fun onWidgetEnabled(context: Context, provider: AppWidgetProvider) {
        // Clearing first leaves at most one loop per provider class, so a repeated enable does not
        // double the rate.
        onWidgetDisabled(context, provider)
        val app = context.applicationContext
        val tick = object : Runnable {
            override fun run() {
                app.sendBroadcast(Intent(app, provider.javaClass).setAction("widget_update_action"))
                handler.postDelayed(this, 1000)
            }
        }
        ticks[provider.javaClass] = tick
        // The first broadcast goes out at once; each run then reposts itself one second later
        // until it is removed.
        handler.post(tick)
    }

    fun onWidgetDisabled(context: Context, provider: AppWidgetProvider) {
        ticks.remove(provider.javaClass)?.let { handler.removeCallbacks(it) }
    }
}
