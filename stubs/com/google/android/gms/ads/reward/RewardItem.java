// Stand-in for the Google Mobile Ads SDK reward item: no reward is ever given.
package com.google.android.gms.ads.reward;

/**
 * It has no getType or getAmount, unlike the SDK's.
 */
public interface RewardItem {
}
