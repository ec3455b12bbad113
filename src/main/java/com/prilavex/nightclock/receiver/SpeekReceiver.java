/*
 * On each broadcast, speaks the current time through the application instance when the
 * speektimeperiodically flag is true (default false), and throws if Prefs holds no preferences.
 */
package com.prilavex.nightclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prilavex.nightclock.AppNightClocks;

import app.clock.core.prefs.Prefs;

public final class SpeekReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        final SharedPreferences preferences = Prefs.preferences;
        // A null here means Prefs was never built, and the broadcast fails with an exception
        // instead of being ignored.
        if (preferences == null) {
            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
        }
        // speak the current time only while periodic speaking is enabled
        if (preferences.getBoolean("speektimeperiodically",
                false)) {
            AppNightClocks.Companion.getInstance().speakTime();
        }
    }
}
