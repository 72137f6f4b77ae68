package com.mivorio.dev137436.app223351;

/**
 * When track info arrives, fill in the track info fields and
 * show the track info dialog.
 */
final class RadioTrackInfoCallback implements ItemInfoCallback {
	final Radio100117 radio;
	final AudioItem item;
	
	RadioTrackInfoCallback( Radio100117 radioParam, AudioItem audioItem )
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
        // The flag is set before the dialog is shown; RadioCancelListener and RadioDismissListener
        // reset it to false.
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
		// track info dialog
        radio.showDialog( 2 );
	}
}
