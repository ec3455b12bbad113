/*
 * Each run refreshes the clock widgets and then ends the job at once. For each of seven widget
 * provider classes, it looks up the ids of that provider's placed widgets and sends an explicit
 * "update_all_widgets" broadcast carrying those ids to that provider. Providers with no placed
 * widgets are skipped. Once all broadcasts are sent, it calls the application singleton's
 * announceTime and then passes the application context to UiHelper's scheduleJob. Nothing runs in
 * the background, so onStartJob has finished all its work by the time it returns.
 */
package com.prilavex.nightclock.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.prilavex.nightclock.AppNightClocks;
import com.prilavex.nightclock.settings.UiHelper;
import com.prilavex.nightclock.widgets.AnalogClockFiveWidget;
import com.prilavex.nightclock.widgets.AnalogClockForWidget;
import com.prilavex.nightclock.widgets.AnalogClockOnesWidget;
import com.prilavex.nightclock.widgets.AnalogClockSixWidget;
import com.prilavex.nightclock.widgets.AnalogClockThreesWidget;
import com.prilavex.nightclock.widgets.AnalogClockTwoWidget;
import com.prilavex.nightclock.widgets.DigitalWidget;

public final class JobScheduleService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {

        // An empty array means no widget of this provider is on any home screen. The intent names
        // the provider class, so only that receiver gets it. "appWidgetIds" is the string value of
        // AppWidgetManager.EXTRA_APPWIDGET_IDS, the key a widget provider reads ids from.
        int[] ids = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), AnalogClockOnesWidget.class));
        // Skipping an empty array avoids waking a provider that has nothing to redraw.
        if (ids.length > 0) {
            Intent i = new Intent(JobScheduleService.this, AnalogClockOnesWidget.class);
            i.setAction("update_all_widgets");
            i.putExtra("appWidgetIds", ids);
            sendBroadcast(i);
        }
        // Same lookup and broadcast, repeated for the second analog provider; each block reads its
        // own id array and touches no state shared with the others.
        int[] timestwo = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), AnalogClockTwoWidget.class));
        if (timestwo.length > 0) {
            Intent i = new Intent(JobScheduleService.this, AnalogClockTwoWidget.class);
            i.setAction("update_all_widgets");
            i.putExtra("appWidgetIds", timestwo);
            sendBroadcast(i);
        }

        // Same pattern for the third analog provider.
        int[] timesthrees = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), AnalogClockThreesWidget.class));
        if (timesthrees.length > 0) {
            Intent i = new Intent(JobScheduleService.this, AnalogClockThreesWidget.class);
            i.setAction("update_all_widgets");
            i.putExtra("appWidgetIds", timesthrees);
            sendBroadcast(i);
        }

        int[] timesfors = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), AnalogClockForWidget.class));
        if (timesfors.length > 0) {
            Intent i = new Intent(JobScheduleService.this, AnalogClockForWidget.class);
            i.setAction("update_all_widgets");
            i.putExtra("appWidgetIds", timesfors);
            sendBroadcast(i);
        }


        // Same pattern for the fifth and, below, the sixth analog provider.
        int[] timesfives = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), AnalogClockFiveWidget.class));
        if (timesfives.length > 0) {
            Intent i = new Intent(JobScheduleService.this, AnalogClockFiveWidget.class);
            i.setAction("update_all_widgets");
            i.putExtra("appWidgetIds", timesfives);
            sendBroadcast(i);
        }

        int[] timessix = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), AnalogClockSixWidget.class));
        if (timessix.length > 0) {
            Intent i = new Intent(JobScheduleService.this, AnalogClockSixWidget.class);
            i.setAction("update_all_widgets");
            i.putExtra("appWidgetIds", timessix);
            sendBroadcast(i);
        }

        // The digital provider gets the same action string and extra as the analog ones, so its
        // receiver must handle "update_all_widgets" too.
        int[] digitals = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), DigitalWidget.class));
        if (digitals.length > 0) {
            Intent i = new Intent(JobScheduleService.this, DigitalWidget.class);
            i.setAction("update_all_widgets");
            i.putExtra("appWidgetIds", digitals);
            sendBroadcast(i);
        }
        // sendBroadcast is asynchronous, so the widgets may not have redrawn yet when the
        // announcement is made.
        AppNightClocks clocks = AppNightClocks.Companion.getInstance();
        clocks.announceTime();

        // Called last on every run, after the broadcasts and the announcement have been issued.
        UiHelper.Companion.scheduleJob(getApplicationContext());

        // All the work above is done by now, so returning false tells JobScheduler the job is
        // finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it before it
        // has reported being finished.
        return true;
    }
}
