/*
 * Speaks the time when a double tap ends, if the isspeak flag is true (default true). It formats
 * the current time as hh:mm a when is12hr is true (the default) or as HH:mm otherwise, and hands
 * the text to the application's announce method. Every callback returns false, so no event is
 * reported as consumed.
 */
package com.prilavex.nightclock.service;

import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.prilavex.nightclock.AppNightClocks;

import app.clock.core.prefs.Prefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class EightDoubleTapListener implements GestureDetector.OnDoubleTapListener {


    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        return false;
    }
    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        return false;
    }
    /**
     * Called for each event within the double tap (down, moves, up); the time is announced once, on
     * the up of the second tap.
     */
    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        final SharedPreferences speakPreferences = Prefs.preferences;
        if (speakPreferences == null) {
            // Touch handling fails with an exception here if Prefs was never built, before either
            // flag is read.
            throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
        }
        if (speakPreferences.getBoolean("isspeak", true) && e.getActionMasked() == MotionEvent.ACTION_UP) {
            final SharedPreferences formatPreferences = Prefs.preferences;
            if (formatPreferences == null) {
                throw new RuntimeException("Prefs class not correctly instantiated. Please call Builder.setContext().build() in the Application class onCreate.");
            }
            SimpleDateFormat timeFormat;
            // At 14:05 the 12-hour pattern yields "02:05 PM" and the 24-hour one yields "14:05".
            if (formatPreferences.getBoolean("is12hr", true)) {
                // Locale.US fixes the digits and the AM/PM text whatever the device language is.
                timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
            } else {
                timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
            }

            final Calendar calendar = Calendar.getInstance();
            final String time = timeFormat.format(calendar.getTime());

            AppNightClocks.Companion.getInstance().announce(time);
        }
        return false;
    }
}
