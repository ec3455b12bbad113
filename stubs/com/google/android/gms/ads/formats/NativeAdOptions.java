// Stand-in for the Google Mobile Ads SDK native ad options: carries nothing.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
