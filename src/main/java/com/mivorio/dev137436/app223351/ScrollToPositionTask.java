package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

final class ScrollToPositionTask
    implements Runnable
{
    final ScrollView scrollView;
    final Radio100115 activity;

    ScrollToPositionTask(Radio100115 radio100115, ScrollView scrollview)
    {
        activity = radio100115;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        // Only the vertical offset is restored and x is always 0; trackInfoScrollY is read when this
        // runs, not when it is posted.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
