package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Clears Radio100119's track info flag when the track info dialog is cancelled.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio100119 radio;

	TrackInfoCancelListener( Radio100119 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
