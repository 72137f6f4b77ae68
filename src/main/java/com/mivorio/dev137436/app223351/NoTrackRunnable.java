package com.mivorio.dev137436.app223351;

import android.widget.Toast;

/**
 * Radio100119's answer when track info was asked with no item: the progress dialog goes and a
 * toast says so.
 */
final class NoTrackRunnable implements Runnable {

	final Radio100119 radio;

	NoTrackRunnable( Radio100119 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void run()
	{
		// track info progress dialog
		radio.removeDialog( 3 );
		Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
