/*
 * Opens the track info dialog for an item using only its title and description. Artist, album,
 * comment and extra are blanked, and the pending item and info task are dropped so a late result
 * cannot reopen the dialog.
 */
package com.mivorio.dev137436.app223351;

final class PlayerShowTrackDialogTask
    implements Runnable
{
    final AudioItem item;
    final Radio100116 activity;

    PlayerShowTrackDialogTask(Radio100116 radio100116, AudioItem audioitem)
    {
        activity = radio100116;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.infoTask = null;
        activity.infoTitle = item.getTitle();
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoExtra = "";
        activity.infoDescription = item.getDescription();
        // The scroll offset is reset so the new dialog opens at the top rather than where a
        // previous one was left.
        activity.savedScrollY = 0;
        activity.infoDialogVisible = true;
        activity.showDialog(2);
    }
}
