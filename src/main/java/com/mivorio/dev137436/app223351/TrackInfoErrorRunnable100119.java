package com.mivorio.dev137436.app223351;

/**
 * Shows Radio100119's track info dialog with only what the item itself holds, when its clip could
 * not be opened.
 */
final class TrackInfoErrorRunnable100119 implements Runnable {

	final Radio100119 radio;
	final AudioItem item;

	TrackInfoErrorRunnable100119( Radio100119 radioParam, AudioItem itemParam )
	{
		radio = radioParam;
		item = itemParam;
	}

	@Override
	public void run()
	{
		// track info progress dialog
		radio.removeDialog( 3 );
		radio.pendingItem = null;
		radio.loadTask = null;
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
