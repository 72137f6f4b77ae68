/*
 * Forwards interstitial ad events from Google Mobile Ads to an InterstitialController. When an ad
 * closes, it resumes audio that InterstitialHelperBase recorded as paused for it.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class AdEventListener extends AdListener {
  final InterstitialController owner;

  AdEventListener(InterstitialController controller) {
    super();
    this.owner = controller;
  }

  @Override
  public final void onAdClosed() {
    this.owner.interstitialAd = null;
    Context context = InterstitialHelperBase.activeContext;
    // Audio is resumed only when a context is set and resumeAudioAfterAd is on. A stored paused
    // item is replayed through AudioService; otherwise only the paused-for-ad flag is cleared.
    if(context != null && InterstitialHelperBase.resumeAudioAfterAd) {
      InterstitialHelperBase.restoreAudio(context);
      if(InterstitialHelperBase.pausedAudioItem != null) {
        Intent intent = new Intent("com.mivorio.dev137436.app223351.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
        intent.putExtra("com.mivorio.dev137436.app223351.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
        context.startService(intent);
        InterstitialHelperBase.pausedAudioItem = null;
      }
      else {
        InterstitialHelperBase.audioPausedForAd = false;
      }
    }

    // Cleared in every case, so owner.onClosed sees neither a shared context nor an ad.
    InterstitialHelperBase.activeContext = null;
    this.owner.onClosed();
  }

  @Override
  public final void onAdFailedToLoad(int error) {
    String message = "onAdFailedToLoad " + error;
    // onLoadFinished runs before the ad is dropped and onLoadFailed is signalled.
    this.owner.onLoadFinished();
    this.owner.interstitialAd = null;
    this.owner.onLoadFailed();
  }

  @Override
  public final void onAdLoaded() {
    this.owner.onLoadFinished();
  }
}
