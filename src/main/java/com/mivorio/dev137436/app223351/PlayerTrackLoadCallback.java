/*
 * Handles the result of loading a track's stream for the player activity: a result opens its track
 * info, and error codes -3 and -1 record the failing string in errorItemId.
 */
package com.mivorio.dev137436.app223351;

final class PlayerTrackLoadCallback implements TrackLoadListener
{
    final AudioItem item;
    final Radio100116 activity;

    PlayerTrackLoadCallback(Radio100116 radio100116, AudioItem audioitem)
    {
        activity = radio100116;
        item = audioitem;
    }

    @Override
    public final void onError(String s, int i)
    {
        String message = "onError: " + i + " for: " + s;
        switch(i)
        {
        case -3:
        // Only these two codes record the string, and each call overwrites the last; any other
        // code leaves the activity unchanged.
        case -1:
            activity.errorItemId = s;
            break;

        default:
            break;
        }
    }

    @Override
    public final void onResult(StreamInfo streamsource)
    {
        activity.showTrackInfo(item, streamsource);
    }
}
