package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio100119's audio connection: once the playback service connects, restores the pause state
 * and settles the playlist with the service.
 */
final class AudioServiceConnection100119 implements ServiceConnection {

	final Radio100119 radio;

	AudioServiceConnection100119( Radio100119 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder) {
		radio.audioService = (AudioService)( (ServiceBinder)rawBinder ).getService();
		radio.bound = true;

		// The now playing may have changed while the activity was away.
		radio.refreshNowPlaying();
		if( radio.audioService != null && radio.isPlayingPlaylist() )
		{
			if( radio.audioService.getState() == PlaybackState.Paused )
			{
				radio.startTimeBlink();
			}
		}

		if( radio.playlist != null && radio.audioService != null )
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist counts as none, so the service is handed this
			// activity's playlist; a matching one replaces the activity's, so both share it.
			if( servicePlaylist != null && servicePlaylist.size() != 0 )
			{
				if( radio.playlist.isSameSource( servicePlaylist ) )
				{
					radio.playlist = servicePlaylist;
					radio.audioService.updatePlaylist();
					PlaylistAdapter adapt = (PlaylistAdapter)radio.getListAdapter();
					if( adapt != null )
					{
						adapt.setPlaylist( servicePlaylist );
					}
				}
			}
			else
			{
				radio.audioService.setPlaylist( radio.playlist );
				radio.audioService.updatePlaylist();
			}

			if( radio.selectionPending )
			{
				radio.applyListState( radio.getListView() );
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		radio.bound = false;
	}
}
