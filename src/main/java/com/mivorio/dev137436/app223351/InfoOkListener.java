package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Clears Radio100118's track info flag when a track info dialog button is clicked.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {

	final Radio100118 radio;

	InfoOkListener( Radio100118 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
		// Any button, whatever the value of which, clears the flag just as cancelling does.
		radio.showingTrackInfo = false;
    }

}
