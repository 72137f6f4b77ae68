/*
 * Refreshes Radio32162's playback position once. While the service is playing, it posts
 * updateTimeRunnable again one second later, so the display keeps updating until playback stops.
 * Without an audio service it does nothing.
 */
package com.mivorio.dev137436.app223351;

final class PlaybackProgressTicker implements Runnable {
    final Radio32162 activity;

    PlaybackProgressTicker(Radio32162 radio) {
        activity = radio;
    }

    // Updates the playback position and reschedules itself every second while playing.
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getCurrentPosition();
                // A position of -1 shows 0:00 in the time text, while the seek bar still receives
                // the -1 itself.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.updateTimeRunnable, 1000L);
            } else {
                int pos = activity.audioService.getCurrentPosition();
                if (pos != -1)
                    activity.setTimeText(TimeFormatter.format(pos));
                else
                    activity.setTimeText("0:00");
                if (activity.audioService.isPlaying())
                    activity.timeCurrentView.postDelayed(activity.updateTimeRunnable, 1000L);
            }
        }
    }
}
