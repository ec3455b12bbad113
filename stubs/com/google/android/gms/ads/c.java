// Stand-in for the Google Mobile Ads SDK ad request under its short name: the same empty request.
package com.google.android.gms.ads;

public class c extends AdRequest {
    c() {
    }

    /** Builder; a() builds. */
    public static class a_2 {
        public c a() {
            return new c();
        }
    }
}
