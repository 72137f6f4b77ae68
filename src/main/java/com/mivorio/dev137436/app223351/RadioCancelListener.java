package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the track info dialog is cancelled.
 */
final class RadioCancelListener implements DialogInterface.OnCancelListener {

	final Radio100117 radio;

	RadioCancelListener( Radio100117 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog must reset the flag, or it stays true.
		radio.showingTrackInfo = false;
    }

}
