package com.mivorio.dev137436.app223351;

/**
 * Owner of the interstitial ad that AdEventListener reports on. Ads are not rebuilt: no ad is
 * loaded, so there is nothing to do when one closes, loads or fails.
 */
class InterstitialController extends InterstitialHelperBase {
    Object interstitialAd;

    void onClosed() {
    }

    void onLoadFinished() {
    }

    void onLoadFailed() {
    }
}
