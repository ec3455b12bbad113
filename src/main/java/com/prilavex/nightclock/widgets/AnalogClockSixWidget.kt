/*
 * Draws an analog clock into every placed instance of this home-screen widget and refreshes it on
 * each "update_all_widgets" broadcast that the provider sends to itself. onEnabled starts the tick
 * source, which is a job on API 22 and later and a one-second repeating alarm before that;
 * onDisabled stops that alarm. Each tick reaches onReceive, which calls updateWidget for every
 * widget id of this provider. updateWidget keeps two screen-sized bitmaps in the companion object.
 * The face is redrawn through ClockRenderer only when the minute of day changes, while the frame
 * is rebuilt on every tick from the face plus, if enabled, the hands.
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
import com.prilavex.nightclock.clockface.ClockRenderer
import com.prilavex.nightclock.settings.Preferences
import com.prilavex.nightclock.settings.UiHelper
import com.prilavex.nightclock.setting.SettingActivity
import java.util.Calendar

/**
* Implementation of App Widget functionality.
*/
class AnalogClockSixWidget : AppWidgetProvider() {

    /**
     * Builds the explicit broadcast back to this provider with the custom action. Request code 0
     * and an identical intent make the PendingIntent built in onDisabled equal to the one
     * registered in onEnabled, which is what lets the alarm be cancelled.
     */
    private fun buildUpdatePendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, AnalogClockSixWidget::class.java).apply {
            action = "update_all_widgets"
        }
        return PendingIntent.getBroadcast(context, 0, intent, 0)
    }

    /**
     * Scales the usable side, dimen minus 2, by the clock-size preference, read as a percentage
     * that defaults to 100; integer division truncates.
     */
    fun computeClockSize(context: Context, dimen: Int): Int {
        val clockSize = Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyClockSize), 100) as Int
        var size = clockSize * (dimen - 2) / 100
        // Clock size must be odd
        if (size and 1 == 0)
            // For example, 100% of 1080 gives 1078, which becomes 1077; 50% of 720 gives 359,
            // which is kept.
            size--
        return size
    }

    /**
     * Renders one widget id from the shared buffers. When several ids update in one tick, only the
     * first call sees the new minute, so the face redraw and announceTime run once per minute for
     * this class, not once per widget.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // The buffers are allocated once, on the first call, as squares whose side is the smaller
        // display dimension, for example 1080 on a 1080 by 2340 screen.
        if (faceBitmap == null) {
            val dm = context.resources.displayMetrics
            size = Math.min(dm.widthPixels, dm.heightPixels)
            faceBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            frameBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            frameCanvas = Canvas(frameBitmap!!)
        }

        val calendar = Calendar.getInstance()
        // Minute of day lies in 0..1439; 13:05 gives 785. The initial lastMinute of -1 never
        // matches, so the first call always draws the face.
        val minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        if (minuteOfDay != lastMinute) {
            lastMinute = minuteOfDay
            AppNightClocks.getInstance()!!.announceTime()
            ClockRenderer.drawFace(context, faceBitmap, computeClockSize(context, size))
        }

        // The frame is cleared before each composite; otherwise the hands from the previous tick
        // would stay visible.
        frameBitmap!!.eraseColor(Color.TRANSPARENT)
        ClockRenderer.drawBitmapCentered(frameCanvas, faceBitmap)

        if (Preferences.getInstance()!!.getValue(context.getString(R.string.prefKeyShowSecond), true) as Boolean)
            // Passes the same computed size that the face was drawn with.
            ClockRenderer.drawHands(context, frameCanvas, computeClockSize(context, size))

        val views = RemoteViews(context.packageName, R.layout.widget)
        views.setImageViewBitmap(R.id.clock, frameBitmap)
        // Tapping the clock opens SettingActivity.
        views.setOnClickPendingIntent(R.id.clock, PendingIntent.getActivity(context, 0, Intent(context, SettingActivity::class.java), 0))
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    /**
     * Runs when the last instance of this widget is removed. Only the pre-API-22 alarm is
     * cancelled here.
     */
    @SuppressLint("WrongConstant")
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(buildUpdatePendingIntent(context))
        }
    }

    /**
     * Runs when the first instance is placed. From API 22 the ticks come from
     * UiHelper.scheduleJob. Earlier versions use an RTC repeating alarm that fires the custom
     * broadcast every 1000 ms starting now, and RTC alarms do not wake a sleeping device.
     */
    @SuppressLint("WrongConstant")
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            UiHelper.scheduleJob(context)
        else {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000, buildUpdatePendingIntent(context))
        }
    }

    /**
     * super first dispatches the standard widget broadcasts to onEnabled, onDisabled and onUpdate.
     * The custom action then updates every id registered for the runtime class name.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)

        if (intent.action!!.equals("update_all_widgets", ignoreCase = true)) {
            val componentName = ComponentName(context.packageName, javaClass.name)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val ids = appWidgetManager.getAppWidgetIds(componentName)
            for (widgetId in ids)
                updateWidget(context, appWidgetManager, widgetId)
        }
    }

    /**
     * Only defers to the base class, so system update requests draw nothing; the widgets change
     * only on the custom broadcast.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        /**
         * Side in pixels of both buffers. It is also the dimen passed to computeClockSize.
         */
        private var size = 0
        /**
         * Cached face, redrawn once per minute and copied into the frame on every tick.
         */
        private var faceBitmap: Bitmap? = null
        /**
         * Per-tick composite sent to the widgets; frameCanvas draws into it.
         */
        private var frameBitmap: Bitmap? = null
        private var frameCanvas: Canvas? = null
        // The minute of the day of the last rendered face, kept here because each broadcast gets
        // a new provider object.
        private var lastMinute = -1
    }
}
