/*
 * Flips radio's time view between shown and hidden on each run; it never reposts itself, so every
 * blink needs a caller to schedule it.
 */
package com.mivorio.dev137436.app223351;

import android.view.View;

final class BlinkRunnable114 implements Runnable {

    final Radio100114 radio;

    BlinkRunnable114(final Radio100114 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingRestart) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping after the update makes runs alternate: true shows the view and becomes
            // false, so the next run hides it; a null view leaves the flag unchanged.
            radio.pendingRestart = !radio.pendingRestart;
        }
    }
}
