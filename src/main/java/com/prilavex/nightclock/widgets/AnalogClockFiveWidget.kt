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
import com.prilavex.nightclock.clockface.ClockDrawer
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import com.prilavex.nightclock.setting.SettingActivity
import java.util.Calendar

/**
 * Implementation of App Widget functionality.
 */
class AnalogClockFiveWidget : AppWidgetProvider() {

    /**
     * onDisabled can cancel this alarm because the same class, action and request code 0 rebuild
     * an equal PendingIntent.
     */
    private fun createTickIntent(context: Context): PendingIntent {
        val intent = Intent(context, AnalogClockFiveWidget::class.java)
        intent.action = "update_all_widgets"
        return PendingIntent.getBroadcast(context, 0, intent, 0)
    }

    fun computeClockSize(context: Context, widgetSize: Int): Int {
        val clockSizeKey = context.getString(R.string.prefKeyClockSize)

        val clockSizePercent = Preferences.getInstance()!!.getValue(
            clockSizeKey,
            100
        ) as Int
        // Takes the size percent (default 100) of widgetSize minus a 2 px margin. For example,
        // 100% of 1080 gives 1078, which is returned as 1077.
        val clockSize: Int = clockSizePercent * (widgetSize - 2) / 100
        // Keep the size odd so the clock has an exact center pixel
        return if ((clockSize and 1) == 0) clockSize - 1 else clockSize
    }

    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // The companion fields are created once per process and shared by every widget id of this
        // provider.
        if (faceBitmap == null) {
            val metrics = context.resources.displayMetrics
            // Both bitmaps are square and sized to the shorter screen side.
            clockSize =
                if (metrics.widthPixels >= metrics.heightPixels) metrics.heightPixels else metrics.widthPixels
            faceBitmap = Bitmap.createBitmap(
                clockSize,
                clockSize,
                Bitmap.Config.ARGB_8888
            )
            outputBitmap = Bitmap.createBitmap(
                clockSize,
                clockSize,
                Bitmap.Config.ARGB_8888
            )
            outputCanvas = Canvas(outputBitmap!!)
        }

        val cal = Calendar.getInstance()
        // The face is re-rendered and the time announced only when the minute of the day changes,
        // so ticks that resume at the same minute of a later hour redraw too. Other ticks reuse
        // the cached face.
        val minuteOfDay = cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
        if (minuteOfDay != lastMinute) {
            lastMinute = minuteOfDay
            AppNightClocks.getInstance()!!.announceTime()

            ClockDrawer.drawFace(context, faceBitmap, computeClockSize(context, clockSize))
        }

        // The output bitmap is reused, so it is cleared first or the previous second hand would
        // remain.
        outputBitmap!!.eraseColor(Color.TRANSPARENT)

        ClockDrawer.drawBitmapCentered(outputCanvas, faceBitmap)

        val showSecondKey = context.getString(R.string.prefKeyShowSecond)
        val showSecond = Preferences.getInstance()!!.getValue(
            showSecondKey,
            true
        ) as Boolean
        if (showSecond) {
            ClockDrawer.drawSecondHand(context, outputCanvas, computeClockSize(context, clockSize))
        }

        // Construct the RemoteViews object
        val views = RemoteViews(context.packageName, R.layout.widget)
        views.setImageViewBitmap(R.id.clock, outputBitmap)
        views.setOnClickPendingIntent(
            R.id.clock, PendingIntent.getActivity(
                context,
                0,
                Intent(context, SettingActivity::class.java),
                0
            )
        )

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)

    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    @SuppressLint("WrongConstant")
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // From API 22, UiHelper schedules the ticks. Older releases get a repeating RTC alarm
        // every 1000 ms, which does not wake the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UiHelper.scheduleJob(context)
        } else {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setRepeating(
                AlarmManager.RTC,
                System.currentTimeMillis(), 1000,
                createTickIntent(context)
            )
        }
    }

    @SuppressLint("WrongConstant")
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(createTickIntent(context))
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        // super handles the standard widget broadcasts first. A broadcast with no action throws
        // here.
        val action = intent.action!!
        if (action.equals("update_all_widgets", ignoreCase = true)) {
            // This covers only widgets of this provider class.
            val componentName = ComponentName(context.packageName, javaClass.name)
            val appManager =
                AppWidgetManager.getInstance(context)

            // There may be multiple widgets active, so update all of them
            for (appWidgetId in appManager.getAppWidgetIds(componentName)) {
                updateWidget(context, appManager, appWidgetId)
            }
        }
    }

    companion object {
        private var faceBitmap: Bitmap? = null
        private var outputBitmap: Bitmap? = null
        private var outputCanvas: Canvas? = null
        var clockSize: Int = 0

        /**
         * The minute of the day of the last rendered face. It lives here because the system makes
         * a new provider object for each broadcast. -1 matches no minute (0 to 1439), so the first
         * update in the process always renders the face.
         */
        private var lastMinute = -1
    }
}
