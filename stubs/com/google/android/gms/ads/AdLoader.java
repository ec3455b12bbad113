// Stand-in for the Google Mobile Ads SDK native ad loader: never loads an ad, makes no network call, never calls a listener.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    AdLoader() {
    }

    /** Load an ad: does nothing. */
    public void loadAd(AdRequest request) {
    }

    public static class Builder {
        /**
         * The context and ad unit id are dropped, whereas the SDK keeps them for loading.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener contentAdListener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
