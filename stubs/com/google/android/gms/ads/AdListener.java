package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ad listener (ads are not rebuilt): no ad ever calls it.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
