package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network of AdNetworkManager; the lifecycle hooks do nothing unless a network needs them.
 */
public abstract class AdNetwork {
    FallbackListener listener;
    boolean isFallback;

    public AdNetwork() {
        super();
    }

    public abstract boolean loadAd(Activity activity, ViewGroup group, AdCallback callback);

    protected abstract int getOrder();

    protected abstract boolean isAvailable();

    protected abstract boolean tryShowAt(Activity activity, View view);

    void onActivityStart(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityPause(Activity activity) {
    }
}
