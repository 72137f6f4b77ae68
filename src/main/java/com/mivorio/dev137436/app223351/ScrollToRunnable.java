/*
 * Runnable that scrolls the given ScrollView to Radio100120's saved trackInfoScrollY with x at 0,
 * reading the value when it runs.
 */
package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Radio100120 radio;
    final ScrollView scrollView;

    ScrollToRunnable(Radio100120 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
