package com.mivorio.dev137436.app223351;

/**
 * Fills Radio100119's track info from a file's or bundled clip's tags, then replaces the progress
 * dialog 3 with the info dialog 2.
 */
final class TrackInfoCallback100119 implements ItemInfoCallback {

	final Radio100119 radio;
	final AudioItem item;

	TrackInfoCallback100119( Radio100119 radioParam, AudioItem itemParam )
	{
		radio = radioParam;
		item = itemParam;
	}

	@Override
	public void onTrackInfo( TrackInfo info )
	{
		// track info progress dialog
		radio.removeDialog( 3 );
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		// Null tags still open the dialog, with artist, album and year left blank.
		if( info != null )
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.loadTask = null;
		// track info dialog
		radio.showDialog( 2 );
	}
}
