package com.mivorio.dev137436.app223351;

/**
 * Shows a stream's status in Radio100119's track info dialog, in place of the progress dialog.
 */
final class PostTrackInfoRunnable implements Runnable {

	final Radio100119 radio;
	final AudioItem item;
	final StreamInfo info;

	PostTrackInfoRunnable( Radio100119 radioParam, AudioItem itemParam, StreamInfo infoParam )
	{
		radio = radioParam;
		item = itemParam;
		info = infoParam;
	}

	@Override
	public void run()
	{
		// track info progress dialog
		radio.removeDialog( 3 );
		radio.setTrackInfo( item, info );
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// track info dialog
		radio.showDialog( 2 );
	}
}
