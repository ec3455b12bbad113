// Stand-in for the Google Mobile Ads SDK rewarded-video listener: the stand-in ad never calls it.
package com.google.android.gms.ads.reward;

public interface c {
    void a(a_2 reward);

    void d();

    void A_();

    void y_();

    void z_();

    void w_();

    void x_();

    void a_(int errorCode);
}
