package com.mivorio.dev137436.app223351;

/**
 * Hands a stream's status to Radio100119's track info dialog. A status page that is missing or
 * not a status line is remembered, so it is not fetched again.
 */
final class MetadataCallback100119 implements TrackLoadListener {

	final Radio100119 radio;
	final AudioItem item;

	MetadataCallback100119( Radio100119 radioParam, AudioItem itemParam )
	{
		radio = radioParam;
		item = itemParam;
	}

	@Override
	public void onResult( StreamInfo info )
	{
		radio.postTrackInfo( item, info );
	}

	@Override
	public void onError( String url, int code )
	{
		if( code == -1 || code == -3 )
		{
			radio.lastHtml = url;
		}
	}
}
