package com.mivorio.dev137436.app223351;

/**
 * When track info arrives, fill in the track info fields and
 * show the track info dialog.
 */
final class Radio100118TrackInfoCallback implements ItemInfoCallback {
	final Radio100118 radio;
	final AudioItem item;
	
	Radio100118TrackInfoCallback( Radio100118 radioParam, AudioItem audioItem )
	{
		radio = radioParam;
		item = audioItem;
	}

	@Override
	public void onTrackInfo( TrackInfo itemInfo )
	{
		// track info progress dialog
		radio.removeDialog( 3 );
		radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the artist, album and year left blank.
        if( itemInfo != null )
        {
	        radio.trackInfoArtist = itemInfo.getArtist();
	        radio.trackInfoAlbum = itemInfo.getAlbum();
	        radio.trackInfoYear = itemInfo.getYear();
        }
        else
        {
        	radio.trackInfoArtist = "";
        	radio.trackInfoAlbum = "";
        	radio.trackInfoYear = "";
        }
        // The shoutcast field is always cleared, because TrackInfo supplies no value for it.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // The flag is set before the dialog is shown; the cancel and dismiss listeners reset it to
        // false.
        radio.showingTrackInfo = true;
        radio.infoTask = null;
		// track info dialog
        radio.showDialog( 2 );
	}
}
