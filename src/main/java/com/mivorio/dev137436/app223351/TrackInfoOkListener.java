package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Clears Radio100119's track info flag when the track info dialog's button is clicked.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Radio100119 radio;

	TrackInfoOkListener( Radio100119 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
