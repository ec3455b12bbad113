// Stand-in for the Google Mobile Ads SDK rewarded-video ad: never loads an ad, makes no network call, never calls its listener.
package com.google.android.gms.ads.reward;

import android.content.Context;

public class b_2 {
    private c listener;

    public b_2() {
    }

    /** Set the listener. */
    public void a(c listener) {
        this.listener = listener;
    }

    /** Is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Show: nothing is loaded, so nothing is shown. */
    public void b() {
    }

    /** Load: does nothing; the ad stays not loaded. */
    public void a(String adUnitId, com.google.android.gms.ads.c request) {
    }

    /** Resume. */
    public void b(Context context) {
    }

    /** Pause. */
    public void a(Context context) {
    }
}
