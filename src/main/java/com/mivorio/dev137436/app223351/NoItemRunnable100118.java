package com.mivorio.dev137436.app223351;

import android.widget.Toast;

/**
 * When Radio100118 has no item to give track info for, removes the progress dialog and shows a
 * warning message.
 */
final class NoItemRunnable100118 implements Runnable {
	
	final Radio100118 radio;

	NoItemRunnable100118( Radio100118 radioParam )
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
