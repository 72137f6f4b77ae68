package com.mivorio.dev137436.app223351;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Finish setup once the playback service connects, restoring the
 * pause state and synchronizing the playlist with the service.
 */
final class RadioPlaybackServiceConnection implements ServiceConnection {

	final Radio100117 radio;

	RadioPlaybackServiceConnection( Radio100117 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder rawBinder) {
		// The binder must be a ServiceBinder; any other binder type throws a ClassCastException
		// here.
		radio.audioService = (AudioService)( (ServiceBinder)rawBinder ).getService();
		radio.serviceBound = true;

		/*
		 * Refresh the now playing in case it updated while the activity was paused.
		 * If the service is paused on this playlist, restore the pause state.
		 * If the service has no playlist, hand it this one; if it holds a
		 * matching playlist, take the service's copy.
		 */
		radio.updateNowPlaying();
		// The paused state is restored only when the service is playing this activity's own
		// playlist.
		if( radio.audioService != null && radio.isPlayingPlaylist() )
		{
			if( radio.audioService.getPlaybackState() == PlaybackState.Paused )
			{
	            	radio.progressTicker.start();
			}
		}

		if( radio.playlist != null && radio.audioService != null )
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist counts as having none, so the service is handed
			// this activity's playlist instead.
			if( servicePlaylist != null && servicePlaylist.size() != 0 )
			{
				// On a match, the service's instance replaces the local one, so both sides and the
				// adapter share a single playlist object.
				if( radio.playlist.matches( servicePlaylist ) )
				{
					radio.playlist = servicePlaylist;
					radio.audioService.syncPlaylist();
					radio.audioService.setPendingStart( false );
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
				radio.audioService.syncPlaylist();
				radio.audioService.setPendingStart( false );
			}

			// The pending selection is restored only after the playlist has been settled with the
			// service.
			if( radio.pendingSelectionRestore )
			{
				radio.updateListAdapter( radio.getListView() );
			}
		}
    }

	@Override
    public void onServiceDisconnected(ComponentName arg0) {
		radio.serviceBound = false;
    }

}
