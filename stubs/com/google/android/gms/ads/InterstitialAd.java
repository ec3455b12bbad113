// Stand-in for the Google Mobile Ads SDK interstitial: never loads an ad, makes no network call, never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
    }

    /** Never loaded. */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing, where the SDK would open a full-screen ad.
     */
    public void show() {
    }
}
