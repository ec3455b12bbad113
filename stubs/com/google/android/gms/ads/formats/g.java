// Stand-in for the Google Mobile Ads SDK native content ad: the stand-in loader never produces one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import java.util.List;

public abstract class g {
    /** Headline. */
    public abstract CharSequence b();

    /** Images. */
    public abstract List<Image> c();

    /** Body. */
    public abstract CharSequence d();

    /** Call to action. */
    public abstract CharSequence f();

    public interface Image {
        Drawable a();
    }

    /** Called when a content ad has loaded. */
    public interface a_2 {
        void a(g ad);
    }
}
