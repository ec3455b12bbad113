/*
 * Handles app widget broadcasts for this clock. A broadcast must first pass a one-second gate.
 * After that, an update makes this receiver the EventBus subscriber in place of the previous one,
 * and replaces any running job with a coroutine running Clock4UpdateTask. A deletion unsubscribes
 * and cancels that job. A SettingChangeEvent resets lastDrawnValue to -1.
 */
package com.prilavex.nightclock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import events.SettingChangeEvent;

import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import preferences.AppPreferences;

import widgetbase.BaseClockWidget;
import widgetbase.Clock4UpdateTask;

public final class Clock4Widget extends BaseClockWidget {

    public static Bitmap clockBitmap;

    public static Bitmap backgroundBitmap;

    public static Canvas canvas;

    public AppPreferences appPreferences;

    /**
     * Static because each broadcast may reach a new receiver object: the running job and the
     * object registered on EventBus are those of the last update, and any later update or
     * deletion finds them here.
     */
    public static Job updateJob;

    public static Clock4Widget subscriber;

    public final CoroutineScope scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());

    public static int lastDrawnValue = -1;

    /**
     * Holds the elapsedRealtime of the last broadcast let through. It starts at 0, so the first
     * broadcast after the class loads passes the gate.
     */
    public static long lastReceiveTime;

    public Clock4Widget() {
        super(8);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String str;
        // This runs before the gate, so the base class sees every broadcast, even those dropped
        // below.
        super.onReceive(context, intent);
        // Broadcasts arriving within a second of the last handled one are ignored
        long elapsedRealtime = SystemClock.elapsedRealtime() - lastReceiveTime;
        if (elapsedRealtime < 1000) {
            return;
        }
        // The stamp is set for any action that passes. With a stamp of 5000, a broadcast at 5600
        // gives 600 and is dropped, while one at 6200 gives 1200 and restamps. A deletion arriving
        // within that second is dropped too.
        lastReceiveTime = SystemClock.elapsedRealtime();
        if (intent == null) {
            str = null;
        } else {
            str = intent.getAction();
        }
        if (str != null) {
            // The hash only routes the string. A string with the first constant's hash can reach
            // just the deletion check, and any other just the update check. The equals call then
            // confirms the exact action.
            int hashCode = str.hashCode();
            if (hashCode != 452171151) {
                if (hashCode == 1619576947 && str.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
                    if (context != null) {
                        if (subscriber != null) {
                            // Unregistering the previous receiver object first means the settings
                            // event reaches only the newest one.
                            EventBus.getDefault().unregister(subscriber);
                        }
                        subscriber = this;
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }
                        ComponentName componentName = new ComponentName(context, Clock4Widget.class);
                        AppWidgetManager instance = AppWidgetManager.getInstance(context);
                        int[] appWidgetIds = instance.getAppWidgetIds(componentName);
                        // With no placed widgets of this class, nothing is launched and any
                        // running job is left as it is.
                        if (appWidgetIds.length != 0) {
                            if (updateJob != null) {
                                updateJob.cancel(null);
                            }
                            // Clock4UpdateTask gets the manager and the component name. The job is
                            // kept statically so that a later broadcast, handled by another
                            // receiver object, can cancel it.
                            updateJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new Clock4UpdateTask(this, context, instance, componentName));
                        }
                    }
                }
            } else if (str.equals("android.appwidget.action.APPWIDGET_DELETED")) {
                // Clearing subscriber leaves the next update nothing to unregister. The job is
                // cancelled, but its reference is kept.
                if (subscriber != null) {
                    EventBus.getDefault().unregister(subscriber);
                    subscriber = null;
                }
                Job job = updateJob;
                if (job != null) {
                    job.cancel(null);
                }
            }
        }
    }

    // Clears the cached draw state after a settings change
    @Subscribe
    public final void updateSetting(SettingChangeEvent changeEvent) {
        lastDrawnValue = -1;
    }
}
