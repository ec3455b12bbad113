/*
 * Decides when an app-open ad is shown or fetched, and keeps the cached ad, its load time and the
 * latest foreground activity in fields that the callbacks share. The constructor registers this
 * object for activity callbacks, so onActivityStarted, onActivityResumed and onActivityDestroyed
 * keep currentActivity up to date, and it also passes itself to ProcessLifecycleOwner. When g
 * runs, it does nothing for purchasers or within two minutes of the last show. Otherwise it shows
 * a cached ad under four hours old over a listed activity, or else calls loadAd. loadAd builds a
 * request and hands it, with an AppOpenLoadCallback bound to this manager, to the ads library.
 */
package com.prilavex.ads;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.zzb;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.g3_2;
import com.google.android.gms.internal.ads.zzawg;
import com.google.android.gms.internal.ads.zzbbr;
import com.google.android.gms.internal.ads.zzbdi;
import com.google.android.gms.internal.ads.zzbzp;
import com.prilavex.nightclock.AppNightClock;

import adcallbacks.AppOpenLoadCallback;
import adcallbacks.FullScreenCallback;

import adconfig.AdConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AppOpenManager implements DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Static, so one flag is shared by every instance; while it is true, g skips showing and goes
     * to loadAd instead.
     */
    public static boolean isShowingAd;
    public AppOpenAd appOpenAd;
    public Activity currentActivity;
    /**
     * Starts at zero, so the first two-minute check in g passes, since the current time minus 0 is
     * far above 120000.
     */
    public long lastShownTime;
    /**
     * isAdAvailable measures the four-hour freshness window from this value.
     */
    public long loadTime;
    public AppOpenLoadCallback loadCallback;
    public final Application application;
    public final AdConfig adConfig;
    public final SharedPreferences prefs;
    public final String purchasePrefKey;
    /**
     * Holds simple class names as returned by getSimpleName, not fully qualified ones.
     */
    public final List activityNames;

    public AppOpenManager(
            AppNightClock application,
            AdConfig adConfig,
            SharedPreferences prefs,
            ArrayList activityNames
    ) {
        this.application = application;
        this.adConfig = adConfig;
        this.prefs = prefs;
        this.purchasePrefKey = "appPurchase";
        this.activityNames = activityNames;
        // Without this registration currentActivity would stay null, and g would never find an
        // activity to show over.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.r.o.a(this);
    }

    @Override
    public void g(LifecycleOwner owner) {
        SharedPreferences preferences = this.prefs;
        String key = this.purchasePrefKey;
        // A missing key reads as false, so ads stay enabled until the flag under "appPurchase" is
        // written as true.
        if (preferences.getBoolean(key, false)) {
            return;
        }

        // 120000 ms is two minutes. For example, with lastShownTime 1,000,000 and now 1,100,000,
        // the difference of 100,000 is not above 120,000, so the method ends without showing or
        // loading.
        if (System.currentTimeMillis() - this.lastShownTime > 120000L) {
            Activity activity = this.currentActivity;
            // With no current activity the name is the empty string, which matches only if the
            // list holds an empty entry.
            String activityName = activity != null ? activity.getClass().getSimpleName() : "";

            // If any condition fails (an ad is already showing, no fresh ad exists, or the
            // activity is not listed), control goes to loadAd. loadAd returns at once when a fresh
            // ad is already cached.
            if (!isShowingAd && isAdAvailable() && activityNames.contains(activityName)) {
                FullScreenCallback callback = new FullScreenCallback(this, 1);

                AppOpenAd ad = this.appOpenAd;
                if (ad != null) {
                    // The callback is handed to the ad through c before d receives the activity.
                    ad.c(callback);
                }

                // currentActivity is read again here, and the ad is passed to d only when both the
                // activity and the ad are non-null.
                Activity shownActivity = this.currentActivity;
                if (shownActivity != null) {
                    AppOpenAd adToShow = this.appOpenAd;
                    if (adToShow != null) {
                        adToShow.d(shownActivity);
                    }
                }
            } else {
                this.loadAd();
            }
        }
    }

    public final void loadAd() {
        // A fresh cached ad makes this a no-op, so repeated calls do not stack requests.
        if (this.isAdAvailable()) {
            return;
        }

        // Each load attempt that passes the availability check replaces the stored callback with a
        // new one bound to this manager.
        this.loadCallback = new AppOpenLoadCallback(this);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = new AdRequest(builder);

        AppOpenLoadCallback loadCallback = this.loadCallback;
        if (loadCallback != null) {
            String appOpenId = adConfig.appOpenId;
            // an empty configured id falls back to the public test ad unit
            String adUnitId = appOpenId.length() == 0 ? "ca-app-pub-3940256099942544/3419835294" : appOpenId;
            Application context = application;
            // The messages passed here require a non-null context and a call from the main UI
            // thread.
            Preconditions.i(context, "Context cannot be null.");
            Preconditions.d("#008 Must be called on the main UI thread.");
            zzbbr.a(context);
            // Both flags must be true to run the load as a zzb task on the zzbzp.b executor and
            // return; otherwise a zzawg is built from the request's a field and started inline
            // through a().
            if ((Boolean) zzbdi.d.d()) {
                g3_2 flag = zzbbr.h9;
                if ((Boolean) zzba.d.c.a(flag)) {
                    zzbzp.b.execute(new zzb(context, adUnitId, request, loadCallback));
                    return;
                }
            }
            new zzawg(context, adUnitId, request.a, 3, loadCallback).a();
        }
    }

    public final boolean isAdAvailable() {
        if (this.appOpenAd == null) return false;

        // An ad is fresh only if fewer than 4 × 3,600,000 = 14,400,000 ms have passed since
        // loadTime. An ad loaded 3 h 59 min ago gives true; one loaded exactly 4 h ago gives
        // false. A null ad is never available.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000L;
        return dateDifference < (numMilliSecondsPerHour * 4);
    }

    // Other overridden lifecycle methods
    @Override
    public void e(LifecycleOwner owner) {}
    @Override
    public void f(LifecycleOwner owner) {}
    @Override
    public void d(LifecycleOwner owner) {}
    @Override
    public void a(LifecycleOwner owner) {}
    @Override
    public void b(LifecycleOwner owner) {}

    // Activity Lifecycle callbacks

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed overwrite the field, so it follows the activity most recently
        // brought forward.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, not only the stored one, so g may see null until
        // another activity starts or resumes.
        this.currentActivity = null;
    }
}
