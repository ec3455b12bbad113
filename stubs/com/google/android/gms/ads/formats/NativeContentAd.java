// Stand-in for the Google Mobile Ads SDK native content ad: the stand-in loader never produces one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import java.util.List;

/**
 * The SDK's logo, advertiser and destroy methods are absent.
 */
public abstract class NativeContentAd {
    public abstract CharSequence getHeadline();

    public abstract List<Image> getImages();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public interface Image {
        Drawable getDrawable();
    }

    /** Called when a content ad has loaded. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
