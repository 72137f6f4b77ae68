/*
 * AdNetwork that does nothing for banners: loadAd, isAvailable and tryShowAt all return false, and
 * getOrder returns 0. AdNetworkManager keeps one in its bannerNetwork slot and forwards lifecycle
 * events to it.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class InactiveBannerNetwork extends AdNetwork {
  public InactiveBannerNetwork() {
    super();
  }

  @Override
  public final boolean loadAd(Activity activity, ViewGroup group, AdCallback callback) {
    return false;
  }

  @Override
  protected final int getOrder() {
    return 0;
  }

  @Override
  protected final boolean isAvailable() {
    return false;
  }

  @Override
  protected final boolean tryShowAt(Activity activity, View view) {
    return false;
  }
}
