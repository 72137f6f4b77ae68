/*
 * Scrolls the given ScrollView vertically to Radio32162's trackInfoScrollY, which is read when the
 * runnable runs, not when it is built; x is always 0.
 */
package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

final class ScrollToPosition32162 implements Runnable {
    final Radio32162 activity;

    ScrollToPosition32162(Radio32162 radio, ScrollView scrollview) {
        activity = radio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final ScrollView scrollView;
}
