/*
 * Reads two boolean flags from the shared preferences when the boot broadcast arrives, and both
 * default to false, so nothing starts until each is set. A true screensaverenable with a non-null
 * context starts the screensaver through ScreenSaverStarter. A true speektimeperiodically hands
 * the context to TimeSpeaker, with no null check on the context.
 */
package com.prilavex.nightclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.clock.core.feature.screensaver.starter.ScreenSaverStarter;
import app.clock.core.prefs.Prefs;
import app.clock.core.speech.TimeSpeaker;

/**
 * Restores the screensaver and the periodic time speaking when the device boots.
 */
public final class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        // start screen saver on boot if it is enabled
        final SharedPreferences screenSaverPreferences = Prefs.preferences;
        if (screenSaverPreferences == null) {
            // A null here means Prefs was never built, and the broadcast fails with an exception
            // instead of being skipped.
            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
        }
        if (screenSaverPreferences.getBoolean("screensaverenable",
                false) && context != null) {
            ScreenSaverStarter.start(context, "bootreceived");
        }

        final SharedPreferences speakPreferences = Prefs.preferences;
        if (speakPreferences == null) {
            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
        }
        if (speakPreferences.getBoolean("speektimeperiodically",
                false)) {
            TimeSpeaker.speak(context);
        }

    }
}
