package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Stops Radio100118's track info lookup when the track info progress dialog is cancelled.
 */
final class ProgressCancelListener100118 implements DialogInterface.OnCancelListener {

	final Radio100118 radio;

	ProgressCancelListener100118( Radio100118 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void onCancel(DialogInterface dialog) {
		if( radio.infoTask != null )
		{
			// cancel(true) may interrupt the lookup thread; the progress dialog is removed only
			// when a task exists.
			radio.infoTask.cancel( true );
			radio.infoTask = null;
			radio.trackInfoItem = null;
			// track info progress dialog
			radio.removeDialog( 3 );
		}
    }

}
