/*
 * Applies the playlist manager's broadcasts to the Radio32161 screen. On PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED it takes the playlist the manager published through getCurrentPlaylist,
 * applies the repeat and playlist modes, syncs it to the audio service and rebuilds the list;
 * PLAYLIST_NOT_LOADED asks for an expansion instead. The expanded and error paths stop the refresh
 * spinner. In both playlist branches the decision whether to hand the playlist to the service is
 * made before activity.playlist is replaced, so it compares against the previous playlist.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio32161 activity;
	
	PlaylistManagerReceiver(Radio32161 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist changes, so it compares the service's playlist
            // with the old one: true when the service is bound and holds no playlist or the same
            // playlist.
            boolean startPlayingWhenLoaded = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // getRepeatMode returns OFF, so every loaded playlist is set to repeat off here.
            RepeatMode repeatMode = Radio32161.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
        	Playlist loadedPlaylist = Radio32161_PlaylistManager.getCurrentPlaylist();
        	// A null published playlist leaves the activity and service as they were.
        	if (loadedPlaylist != null) {
	        	//update playlist in this activity
	        	this.activity.playlist = loadedPlaylist;
	        	this.activity.playlist.setRepeat(repeatMode);
	        	this.activity.playlist.setMode(playlistMode);
	        	
	        	//update playlist in service in case it changed since playlist manager started
	        	this.activity.syncServicePlaylist(this.activity.playlist);
	        	
	        	//update gui
	            this.activity.updateListAdapter(this.activity.getListView());

				// Sends the adopted playlist back to the manager to be saved.
				this.activity.savePlaylist();
				if (startPlayingWhenLoaded) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.resetPlayback();
				}
				
	        	this.activity.updateNowPlayingUi();
	        	
	        	// Matches the Paused handling in AudioServiceReceiver, which also hides the time
	        	// display.
	        	if (this.activity.audioService != null && this.activity.isServicePlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
	        		this.activity.hideTimeDisplay();
	        	}
        	}
        	
        } else if ("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        //not loaded - expand
        	this.activity.expandPlaylist();
	        
        } else if ("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as for a loaded playlist, again taken before the playlist field is
            // replaced.
            boolean startPlayingWhenLoaded = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = Radio32161.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
        	Playlist expandedPlaylist = Radio32161_PlaylistManager.getCurrentPlaylist();
        	if (expandedPlaylist != null) {
	        	this.activity.playlist = expandedPlaylist;
	        	this.activity.playlist.setRepeat(repeatMode);
	        	this.activity.playlist.setMode(playlistMode);

	        	this.activity.syncServicePlaylist(this.activity.playlist);
				
				this.activity.updateListAdapter(this.activity.getListView());
				
				// No save here; expandPlaylist already asks the manager to save after expanding.
				if (startPlayingWhenLoaded) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.resetPlayback();
				}
        	}
        	
			// Runs even when no playlist came back, so the spinner stops either way.
			this.activity.hideRefreshProgress(); //expanded
			
        } else if ("com.mivorio.dev137436.app223351.Radio32161.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
            if (statusString != null) {
	            // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING has
	            // an effect.
	            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	            switch (status) {
	            case ERROR_EXPANDING:
	    			this.activity.hideRefreshProgress(); //error expanding
	    			break;
	            default:
	            	break;
	            }
            }	        	
        }
		
	}
	
}
