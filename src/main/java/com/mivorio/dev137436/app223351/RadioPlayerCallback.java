package com.mivorio.dev137436.app223351;

/**
 * Receives the stream source of an item from the service, or
 * records the failing source when errors -1 or -3 occur.
 */
final class RadioPlayerCallback implements TrackLoadListener {

	final Radio100117 radio;
	final AudioItem item;

	RadioPlayerCallback( Radio100117 radioParam, AudioItem itemParam )
	{
		radio = radioParam;
		item = itemParam;
	}

	@Override
	public void onResult( StreamInfo streamInfo )
	{
		// The resolved source is passed on together with the item this callback was created for.
		radio.showTrackInfo( item, streamInfo );
	}
	
	@Override
    public void onError( String outputString, int source ) {
	    String dataErr = "onError: " + source + " for: " + outputString;

         switch( source )
		{
		// Only errors -3 and -1 keep the message; every other code is ignored.
		case -3:
		case -1:
			radio.lastTrackInfoHtml = outputString;
			break;
        default:
       			break;
		}


    }
}
