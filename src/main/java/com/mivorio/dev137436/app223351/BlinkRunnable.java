package com.mivorio.dev137436.app223351;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio32162 activity;

    BlinkRunnable(Radio32162 radio) {
        activity = radio;
    }

    // Toggles the visibility of the time view on each run.
    @Override
    public final void run() {
        // Without a time view nothing changes, infoEnabled included.
        if (activity.timeCurrentView != null) {
            // View.INVISIBLE keeps the view's layout space.
            if (activity.infoEnabled)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            // Flipped after use, so it sets the visibility for the next run.
            if (!activity.infoEnabled)
                activity.infoEnabled = true;
            else
                activity.infoEnabled = false;
        }
    }
}
