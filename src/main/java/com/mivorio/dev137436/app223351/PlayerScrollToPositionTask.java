/*
 * Scrolls the given view back to the activity's saved vertical offset, always with x at 0.
 * savedScrollY is read when this runs, not when it is created.
 */
package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

final class PlayerScrollToPositionTask
    implements Runnable
{
    final ScrollView scrollView;
    final Radio100116 activity;

    PlayerScrollToPositionTask(Radio100116 radio100116, ScrollView scrollview)
    {
        activity = radio100116;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, activity.savedScrollY);
    }
}
