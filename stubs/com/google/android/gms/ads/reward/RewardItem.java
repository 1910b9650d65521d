// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: see MobileAds.
package com.google.android.gms.ads.reward;

/**
 * The reward of a watched video; Admob reads none of it.
 */
public interface RewardItem {
}
