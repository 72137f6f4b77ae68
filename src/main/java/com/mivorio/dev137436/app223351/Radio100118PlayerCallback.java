package com.mivorio.dev137436.app223351;

/**
 * Receives the stream source of an item from the service, or
 * records the failing source when errors -1 or -3 occur.
 */
final class Radio100118PlayerCallback implements TrackLoadListener {

	final Radio100118 radio;
	final AudioItem item;

	Radio100118PlayerCallback( Radio100118 radioParam, AudioItem itemParam )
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
		// Only errors -3 and -1 keep the message; all other codes are ignored.
		case -3:
		case -1:
			radio.lastBad7Html = outputString;
			break;
        default:
       			break;
		}


    }
}
