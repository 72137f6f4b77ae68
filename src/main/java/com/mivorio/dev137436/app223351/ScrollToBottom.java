package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

/**
 * Scrolls Radio32163's track info back to its saved offset, once the text is laid out.
 */
final class ScrollToBottom implements Runnable {
    final Radio32163 radio;
    final ScrollView scrollView;

    ScrollToBottom(Radio32163 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
