/*
 * Runs a clock widget from its broadcasts: an update registers this receiver on EventBus and
 * launches a coroutine built from Clock6WidgetUpdater, and a deletion unregisters the receiver and
 * cancels the coroutine. Static fields hold the job, the subscriber and the throttle time so they
 * outlive each receiver object, and these statics belong to this class alone.
 */
package com.prilavex.nightclock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import events.SettingChangeEvent;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineScope;

import widgetbase.BaseClockWidget;
import widgetsupport.Clock6WidgetUpdater;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import preferences.AppPreferences;

public final class Clock6Widget extends BaseClockWidget {
    public AppPreferences settings;
    public final CoroutineScope scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
    /**
     * Static because each broadcast may reach a new receiver object: the running job and the
     * object registered on EventBus are those of the last update, and any later update or
     * deletion finds them here.
     */
    public static Job updateJob;
    /**
     * The receiver last registered on EventBus, held so the next update can unregister it first.
     */
    public static Clock6Widget subscriber;
    public static int lastDrawnValue = -1;
    /**
     * elapsedRealtime, in milliseconds, of the last broadcast that got past the throttle.
     */
    public static long lastUpdateTime = 0;
    public static Bitmap faceBitmap = null;
    public static Bitmap handsBitmap = null;
    public static Canvas canvas = null;

    public Clock6Widget() {
        super(10);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Called before the throttle, so the base class handles every broadcast, including the
        // ones dropped below.
        super.onReceive(context, intent);
        // Ignore broadcasts arriving within a second of the last handled one
        if (SystemClock.elapsedRealtime() - lastUpdateTime >= 1000) {
            // Example: last handled at 2000 ms, a broadcast at 2500 gives 500 and returns, one at
            // 3100 gives 1100 and passes. The check precedes reading the action, so it applies to
            // every action.
            lastUpdateTime = SystemClock.elapsedRealtime();
        } else {
            return;
        }
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        switch (action) {
            case "android.appwidget.action.APPWIDGET_UPDATE" -> {
                if (context != null) {
                    EventBus eventBus = EventBus.getDefault();
                    if (subscriber != null) {
                        eventBus.unregister(subscriber);
                    }
                    subscriber = this;
                    // Registering the same object twice makes EventBus throw, so it is checked
                    // first.
                    if (!eventBus.isRegistered(this)) {
                        eventBus.register(this);
                    }
                    ComponentName componentName = new ComponentName(context, Clock6Widget.class);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    // No placed instances means no launch, and any job already running is left
                    // alone.
                    if (widgetIds.length != 0) {
                        Clock6WidgetUpdater clock6WidgetUpdater = new Clock6WidgetUpdater(
                                this, context, appWidgetManager, componentName);
                        if (updateJob != null) {
                            updateJob.cancel(null);
                        }
                        // Cancelling before launching keeps one updater running on the default
                        // dispatcher; the static handle lets a later receiver object cancel it.
                        updateJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, clock6WidgetUpdater);
                    }
                }
            }
            case "android.appwidget.action.APPWIDGET_DELETED" -> {
                if (subscriber != null) {
                    EventBus.getDefault().unregister(subscriber);
                    subscriber = null;
                }
                // updateJob is not cleared here; cancelling an already cancelled job has no
                // effect.
                Job job = updateJob;
                if (job != null) {
                    job.cancel(null);
                }
            }
        }
    }

    @Subscribe
    public final void updateSetting(SettingChangeEvent changeEvent) {
        // Any settings change puts lastDrawnValue back to -1, the value it starts with.
        lastDrawnValue = -1;
    }
}
