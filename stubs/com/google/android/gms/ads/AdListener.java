// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: see MobileAds.
package com.google.android.gms.ads;

/**
 * Receives an ad's events; only those that Admob overrides.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
