package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

/**
 * Handle scrolling the track info dialog to the desired location.
 */
final class RadioScrollRunnable implements Runnable {
	
	final Radio100117 radio;
	final ScrollView scrollView;

	RadioScrollRunnable( Radio100117 radioParam, ScrollView scrollViewParam )
	{
		radio = radioParam;
		scrollView = scrollViewParam;
	}

	@Override
	public void run()
	{
    	// The saved vertical offset is restored, and the horizontal position is always set to 0.
    	scrollView.scrollTo( 0, radio.trackInfoScrollY );
	}
}
