package com.mivorio.dev137436.app223351;

/**
 * Show the track info dialog for an item and its stream source.
 */
final class Radio100118ErrorRunnable implements Runnable {

	final Radio100118 radio;
	final AudioItem item;
	final StreamInfo source;

	Radio100118ErrorRunnable( Radio100118 radioParam, AudioItem itemParam, StreamInfo sourceParam )
	{
		radio = radioParam;
		item = itemParam;
		source = sourceParam;
	}

	@Override
	public void run()
	{
		// track info progress dialog
		radio.removeDialog( 3 );
        // The progress dialog is removed first, and the fields are filled from the item and source
        // before dialog 2 is shown.
        radio.setStreamTrackInfo( item, source );
		radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
		// track info dialog
        radio.showDialog( 2 );
	}
}
