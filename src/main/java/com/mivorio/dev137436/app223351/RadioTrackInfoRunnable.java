package com.mivorio.dev137436.app223351;

/**
 * Shows the track info dialog with only the details the item
 * itself holds.
 */
final class RadioTrackInfoRunnable implements Runnable {
	
	final Radio100117 radio;
	final AudioItem item;

	RadioTrackInfoRunnable( Radio100117 radioParam, AudioItem itemParam )
	{
		radio = radioParam;
		item = itemParam;
	}

	@Override
	public void run()
	{
		// track info progress dialog
		radio.removeDialog( 3 );
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;
        // No lookup result is used here. Only the item's title and description are shown, and the
        // other fields are blanked so earlier values do not linger.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
		// track info dialog
        radio.showDialog( 2 );
	}
}
