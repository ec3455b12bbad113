// Stand-in for the Google Mobile Ads SDK entry point: initialises nothing, makes no network call.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    /** Initialise with an app id: does nothing. */
    public static void initialize(Context context, String appId) {
    }

    /** The rewarded-video ad: a new one that never loads. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call gives a new object, unlike the SDK's singleton.
        return new RewardedVideoAd();
    }
}
