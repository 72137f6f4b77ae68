package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network's SDK (ads are not rebuilt): it never loads or shows an ad.
 */
public abstract class NoAdNetwork extends AdNetwork {
    @Override
    public boolean loadAd(Activity activity, ViewGroup group, AdCallback callback) {
        return false;
    }

    @Override
    protected int getOrder() {
        return 0;
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean tryShowAt(Activity activity, View view) {
        return false;
    }
}
