package com.mivorio.dev137436.app223351;

import android.content.Context;

/**
 * What the interstitial layer keeps while an ad shows: the screen it shows over, and the audio
 * paused for it, to be resumed when it closes. Ads are not rebuilt, so none ever shows.
 */
class InterstitialHelperBase {
    static Context activeContext;
    static boolean resumeAudioAfterAd;
    static boolean audioPausedForAd;
    static AudioItem pausedAudioItem;

    /**
     * Gives back what was changed for the ad; the stand-in changes nothing.
     */
    static void restoreAudio(Context context) {
    }
}
