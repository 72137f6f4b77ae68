/*
 * Reacts to playlist manager broadcasts by installing the manager's current playlist in the
 * activity and the audio service. LOADED and EXPANDED both take
 * Radio32163_PlaylistManager.getCurrentPlaylist(), force repeat off, apply the activity's playback
 * mode, sync it to the service and rebind the list; LOADED also saves it and refreshes the
 * now-playing display. NOT_LOADED starts an expansion instead, and both EXPANDED and an ERROR
 * carrying ERROR_EXPANDING stop the refresh spinner.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio32163$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio32163 radio;

	public Radio32163$PlaylistManagerReceiver(Radio32163 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the playlist field is replaced: the service is handed the new list
			// when it has none, or when its list has the same source as the old one.
			boolean resyncRequested = radio.audioService != null && (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSameSource(radio.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaybackMode();
			Playlist loadedPlaylist = Radio32163_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the old playlist and every view as they were.
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeat(repeat);
				radio.playlist.setMode(mode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				radio.savePlaylist();
				// resyncRequested can only be true when audioService was non-null, so the service
				// call here is covered by that check.
				if (resyncRequested) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.prepare();
				}
				Radio32163.isSeekEnabled();
				Radio32163.isTimeDisplayEnabled();
				radio.updateNowPlaying();
				// Progress is hidden only when this playlist is the active one and the service is
				// paused.
				if (radio.audioService != null && radio.isPlaylistActive()
						&& radio.audioService.getPlaybackState() == PlaybackState.Paused)
				{
					radio.hideProgress();
				}
				Radio32163.isCacheProgressEnabled();
			}
		}
		else if ("com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so one is built through an expansion, which
			// answers with PLAYLIST_EXPANDED.
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as PLAYLIST_LOADED, except that the playlist is not saved here and the
			// now-playing display is not refreshed.
			boolean resyncRequested = radio.audioService != null && (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().isSameSource(radio.playlist));
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaybackMode();
			Playlist loadedPlaylist = Radio32163_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeat(repeat);
				radio.playlist.setMode(mode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if (resyncRequested) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.prepare();
				}
				Radio32163.isCacheProgressEnabled();
			}
			// Runs even when no playlist came back, so the refresh spinner is turned off either
			// way.
			radio.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev137436.app223351.Radio32163.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusStr = intent.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				PlaylistStatus status;
				// An unknown status name is dropped instead of thrown.
				try {
					status = PlaylistStatus.valueOf(statusStr);
				}
				catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
					case ERROR_EXPANDING: {
						radio.hideRefreshProgress();
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
}
