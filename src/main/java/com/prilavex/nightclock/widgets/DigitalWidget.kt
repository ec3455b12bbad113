/*
 * Draws a clock face into a bitmap and pushes it to every placed widget of this provider. On API
 * 22 and above the periodic refresh comes from a job scheduled through UiHelper. On older devices
 * it comes from a one-second repeating alarm that broadcasts "update_all_widgets" back to this
 * class, and onReceive turns that into an updateWidget call for each widget id. The bitmaps and
 * canvas live in the companion object, are created on the first update in the process and are
 * shared by all widget ids.
 */
package com.prilavex.nightclock.widgets

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import com.prilavex.nightclock.AppNightClocks
import com.prilavex.nightclock.R
import com.prilavex.nightclock.clockface.ClockRenderer2
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import com.prilavex.nightclock.setting.SettingActivity
import java.util.Calendar

class DigitalWidget : AppWidgetProvider() {

    @SuppressLint("WrongConstant")
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UiHelper.scheduleJob(context)
        } else {
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm fires first now and then every 1000 ms. RTC does not wake the device, so
            // alarms due during sleep are delivered when it wakes.
            alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000, createUpdateIntent(context))
        }
    }

    @SuppressLint("WrongConstant")
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling finds the alarm because createUpdateIntent builds an equal PendingIntent
            // with the same component, action and request code 0.
            alarm.cancel(createUpdateIntent(context))
        }
    }

    private fun createUpdateIntent(context: Context): PendingIntent {
        val intent = Intent(context, DigitalWidget::class.java)
        intent.setAction("update_all_widgets")
        return PendingIntent.getBroadcast(context, 0, intent, 0)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        // A broadcast with no action throws here.
        val action = intent.action!!
        if (action.equals("update_all_widgets", ignoreCase = true)) {
            // Uses this class's runtime name, so only widget ids bound to this provider are
            // listed.
            val component = ComponentName(context.packageName, javaClass.name)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            for (appWidgetId in appWidgetManager.getAppWidgetIds(component)) {
                updateWidget(context, appWidgetManager, appWidgetId)
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Draws nothing itself; widgets are redrawn only through the update_all_widgets broadcast.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        var clockBitmap: Bitmap? = null
        var backBitmap: Bitmap? = null
        var canvas: Canvas? = null
        var size: Int = 0
        // The minute of the day of the last rendered clock, kept here because each broadcast gets
        // a new provider object.
        private var lastMinute: Int = -1
    }

    // Scales the widget size by the clock-size preference (percent) and keeps the result odd
    fun computeClockSize(context : Context, wSize: Int):Int{
        var scale =  Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyClockSize), 100) as Int
        val size = (wSize - 2) * scale / 100
        // Integer arithmetic, e.g. wSize 1080 at 80 percent gives 1078 * 80 / 100 = 862, which is
        // even, so 861 is returned.
        return if (size % 2 == 0) size - 1 else size
    }

    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        if (clockBitmap == null) {
            val displayMetrics = context.resources.displayMetrics
            // The smaller screen side makes the square bitmaps fit the screen in either
            // orientation.
            size = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            clockBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            backBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            canvas = Canvas(backBitmap)
        }

        val calendar = Calendar.getInstance()
        // Minute of the day, e.g. 14:05 gives 14 * 60 + 5 = 845.
        val minute = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
        // lastMinute starts at -1, which matches no minute of the day (0–1439). So the first update
        // in the process always renders and announces.
        if (minute != lastMinute) {
            lastMinute = minute

            AppNightClocks.getInstance()!!.announceTime()

            ClockRenderer2.drawClock(context, clockBitmap, computeClockSize(context,size))
        }

        // The shared back bitmap is cleared before redrawing, so the earlier frame cannot show
        // through transparent pixels.
        backBitmap!!.eraseColor(Color.TRANSPARENT)
        ClockRenderer2.drawCentered(canvas, clockBitmap)

        val views = RemoteViews(context.getPackageName(), R.layout.widget)

        views.setImageViewBitmap(R.id.clock, backBitmap)
        // Tapping the clock opens SettingActivity.
        views.setOnClickPendingIntent(R.id.clock, PendingIntent.getActivity(context, 0, Intent(context, SettingActivity::class.java), 0))

        appWidgetManager.updateAppWidget(appWidgetId, views)

    }
}
