/*
 * Shows the service's playback position on the progress bar if there is one, or else only as time
 * text, and reposts itself one second later while playback continues. A position of -1 shows
 * "0:00". When playback stops or there is no service, the task does not repost itself and
 * something else must start it again.
 */
package com.mivorio.dev137436.app223351;

final class ProgressUpdateTask
    implements Runnable
{
    final Radio100116 activity;

    ProgressUpdateTask(Radio100116 radio100116)
    {
        activity = radio100116;
    }

    @Override
    public final void run()
    {
        if(activity.audioService == null)
            return;
        if(activity.progressBar != null)
        {
            int progress = activity.audioService.getProgress();
            if(progress != -1)
            {
                activity.progressBar.setProgress(progress);
                activity.setTimeText(TimeFormatter.format(progress));
            } else
            {
                // The bar is given the raw -1 here as well, while the text shows "0:00".
                activity.progressBar.setProgress(progress);
                activity.setTimeText("0:00");
            }
            if(activity.audioService.isPlaying())
                activity.progressBar.postDelayed(activity.progressRunnable, 1000L);
            return;
        }
        int progress = activity.audioService.getProgress();
        if(progress != -1)
            activity.setTimeText(TimeFormatter.format(progress));
        else
            activity.setTimeText("0:00");
        if(activity.audioService.isPlaying())
            activity.statusView.postDelayed(activity.progressRunnable, 1000L);
    }
}
