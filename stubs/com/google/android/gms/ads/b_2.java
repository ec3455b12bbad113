// Stand-in for the Google Mobile Ads SDK native ad loader: never loads an ad, makes no network call, never calls a listener.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.d;
import com.google.android.gms.ads.formats.g;

public class b_2 {
    b_2() {
    }

    /** Load an ad: does nothing. */
    public void a(c request) {
    }

    /** Builder for the loader. */
    public static class a_2 {
        public a_2(Context context, String adUnitId) {
        }

        public a_2 a(g.a_2 contentAdListener) {
            return this;
        }

        public a_2 a(com.google.android.gms.ads.a_2 adListener) {
            return this;
        }

        public a_2 a(d options) {
            return this;
        }

        public b_2 a() {
            return new b_2();
        }
    }
}
