/*
 * Alternates radio's time view between shown and hidden on each run, driven by resumePending,
 * which flips after every update.
 */
package com.mivorio.dev137436.app223351;

final class BlinkRunnable115 implements Runnable {

    final Radio100115 radio;

    BlinkRunnable115(final Radio100115 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.resumePending) {
                // 0 and 4 are the values of View.VISIBLE and View.INVISIBLE.
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            radio.resumePending = !radio.resumePending;
        }
    }
}
