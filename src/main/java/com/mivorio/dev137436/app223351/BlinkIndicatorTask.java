/*
 * Toggles the status view between visible and invisible on each run and flips blinkOn for the next
 * run; when there is no status view it does nothing and the flag stays as it was.
 */
package com.mivorio.dev137436.app223351;

import android.view.View;

final class BlinkIndicatorTask
    implements Runnable
{
    final Radio100116 activity;

    BlinkIndicatorTask(Radio100116 radio100116)
    {
        activity = radio100116;
    }

    @Override
    public final void run()
    {
        if(activity.statusView != null)
        {
            if(activity.blinkOn)
                activity.statusView.setVisibility(View.VISIBLE);
            else
                activity.statusView.setVisibility(View.INVISIBLE);
            Radio100116 radio100116 = activity;
            boolean flag;
            if(!activity.blinkOn)
                flag = true;
            else
                flag = false;
            // The flag is flipped only after it has been applied, so successive runs alternate
            // visible and invisible.
            radio100116.blinkOn = flag;
        }
    }
}
