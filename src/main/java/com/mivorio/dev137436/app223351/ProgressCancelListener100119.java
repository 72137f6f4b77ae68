package com.mivorio.dev137436.app223351;

import android.content.DialogInterface;

/**
 * Stops Radio100119's track info lookup when its progress dialog is cancelled.
 */
final class ProgressCancelListener100119 implements DialogInterface.OnCancelListener {

	final Radio100119 radio;

	ProgressCancelListener100119( Radio100119 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if( radio.loadTask != null )
		{
			radio.loadTask.cancel( true );
			radio.loadTask = null;
			radio.pendingItem = null;
			// track info progress dialog
			radio.removeDialog( 3 );
		}
	}
}
