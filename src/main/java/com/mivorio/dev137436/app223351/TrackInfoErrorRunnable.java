package com.mivorio.dev137436.app223351;

import android.widget.Toast;

/**
 * When track info cannot be provided, show a warning message.
 */
final class TrackInfoErrorRunnable implements Runnable {
	
	final Radio100117 radio;

	TrackInfoErrorRunnable( Radio100117 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void run()
	{
		// track info progress dialog
		radio.removeDialog( 3 );
		// Only a long toast is shown; the track info dialog is not opened.
		Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
