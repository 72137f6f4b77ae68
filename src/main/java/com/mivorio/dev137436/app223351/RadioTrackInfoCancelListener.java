package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Stops the track info lookup when the track info progress dialog is cancelled.
 */
final class RadioTrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio100117 radio;

	RadioTrackInfoCancelListener( Radio100117 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void onCancel(DialogInterface dialog) {
		if( radio.trackInfoTask != null )
		{
			// cancel(true) may interrupt the lookup thread; the progress dialog is removed only
			// when a task exists.
			radio.trackInfoTask.cancel( true );
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			// track info progress dialog
			radio.removeDialog( 3 );
		}
    }

}
