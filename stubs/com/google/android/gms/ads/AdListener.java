// Stand-in for the Google Mobile Ads SDK ad listener: the stand-in ads never call it.
package com.google.android.gms.ads;

/**
 * Only two of the SDK's callbacks exist here; onAdLoaded and onAdOpened are absent.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
