package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Clears Radio100118's track info flag when the track info dialog is cancelled.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio100118 radio;

	InfoCancelListener( Radio100118 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog must reset the flag, or it stays true.
		radio.showingTrackInfo = false;
    }

}
