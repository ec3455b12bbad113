// Stand-in for the Google Mobile Ads SDK entry point: initialises nothing, makes no network call.
package com.google.android.gms.ads;

import android.content.Context;

public final class h {
    private h() {
    }

    /** Initialise with an app id: does nothing. */
    public static void a(Context context, String appId) {
    }

    /** The rewarded-video ad: a new one that never loads. */
    public static com.google.android.gms.ads.reward.b_2 a(Context context) {
        return new com.google.android.gms.ads.reward.b_2();
    }
}
