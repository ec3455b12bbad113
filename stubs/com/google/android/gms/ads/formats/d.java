// Stand-in for the Google Mobile Ads SDK native ad options: carries nothing.
package com.google.android.gms.ads.formats;

public class d {
    d() {
    }

    /** Builder; a() builds. */
    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
