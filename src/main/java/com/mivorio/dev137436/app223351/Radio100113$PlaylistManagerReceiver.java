/*
 * Receives Radio100113_PlaylistManager broadcasts and installs their results in the Radio100113
 * activity. A loaded or expanded playlist is taken from the manager's static current playlist and
 * given repeat mode OFF and the activity's playlist mode. It is then attached to the audio service
 * and shown in the list, and a loaded one is also saved again. A failed load starts an expansion
 * instead. A finished expansion or an ERROR_EXPANDING error hides the refresh spinner, and any
 * other action or error status has no effect.
 */
package com.mivorio.dev137436.app223351;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio100113$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio100113 radio;

	public Radio100113$PlaylistManagerReceiver(Radio100113 receiver) {
		this.radio = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// hand the new playlist to the service if it plays this one or none
			boolean reassignPlaylist = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null)
					|| radio.audioService.getPlaylist().isSameSource(radio.playlist));

			// reassignPlaylist was computed while radio.playlist still held the old list, so it
			// asks whether the service played that one. getPlaylistMode likewise reads the old
			// list's mode before it is replaced.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio100113_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.attachPlaylist(radio.playlist);
				radio.refreshListAdapter(radio.getListView());

				radio.savePlaylist();

				if (reassignPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.updateNowPlaying();

				if ((radio.audioService != null) && radio.isPlayingFromPlaylist()) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
						radio.hideTimeViewLater();
					}
				}
			}
		} else if ("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing usable was loaded, so expandPlaylist rebuilds the list from the resource
			// arrays. Its spinner stays until PLAYLIST_EXPANDED or ERROR arrives.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean reassignPlaylist = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null)
					|| radio.audioService.getPlaylist().isSameSource(radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio100113_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.attachPlaylist(radio.playlist);
				radio.refreshListAdapter(radio.getListView());
				if (reassignPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}

			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent
					.getStringExtra("com.mivorio.dev137436.app223351.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
