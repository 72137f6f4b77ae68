package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a track info dialog button is clicked.
 */
final class RadioDismissListener implements DialogInterface.OnClickListener {

	final Radio100117 radio;

	RadioDismissListener( Radio100117 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
		// Any button, whatever the value of which, clears the flag just as cancelling does.
		radio.showingTrackInfo = false;
    }

}
