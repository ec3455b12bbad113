// Stand-in for the Google Mobile Ads SDK listener under its short name: the stand-in ads never call it.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** Load failed with an error code. */
    public void a(int errorCode) {
    }
}
