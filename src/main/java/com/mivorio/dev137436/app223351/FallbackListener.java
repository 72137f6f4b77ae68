package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.view.View;

/**
 * Picks the next network when one fails to show an ad.
 */
public interface FallbackListener {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View view);
}
