/*
 * Connects the player activity to the audio service and reconciles the two playlists. On connect
 * it stores the service, marks it bound and refreshes the controls, then may start the progress
 * ticker. If the service has no tracks it takes the activity's playlist; if the playlists match,
 * the activity adopts the service's instance and points the adapter at it. A disconnect only
 * clears the bound flag and keeps the service reference.
 */
package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
    implements ServiceConnection
{
    final Radio100116 activity;

    PlayerServiceConnection(Radio100116 radio100116)
    {
        activity = radio100116;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.audioServiceBound = true;
        activity.refreshControls();
        // The ticker starts only when auto-resume is on and the service is paused.
        if(activity.audioService != null && activity.isAutoResume() && activity.audioService.getState() == PlaybackState.Paused)
            activity.progressTicker.start();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's, and a pending
            // start is cleared.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                AudioService service = activity.audioService;
                service.setPendingStart(false);
            } else
            if(activity.playlist.matches(playlist))
            {
                // After this the activity and service share one Playlist object, and the adapter
                // is switched to it, so later changes appear on both sides; playlists that neither
                // are empty nor match are left as they are.
                activity.playlist = playlist;
                activity.audioService.notifyPlaylistChanged();
                AudioService service = activity.audioService;
                service.setPendingStart(false);
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            // A pending restore is handled only when both the playlist and the service are
            // present.
            if(activity.pendingRestore)
            {
                activity.updateListAdapter(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.audioServiceBound = false;
    }
}
