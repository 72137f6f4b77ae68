/*
 * Scrolls the given ScrollView to radio.trackInfoScrollY at x 0; the offset is read when the
 * runnable runs, not when it is created.
 */
package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

final class ScrollToRunnable114 implements Runnable {

    final Radio100114 radio;
    final ScrollView scrollView;

    ScrollToRunnable114(final Radio100114 radio, final ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
