package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

/**
 * Scrolls Radio100118's track info dialog to the saved offset.
 */
final class ScrollRunnable implements Runnable {
	
	final Radio100118 radio;
	final ScrollView scrollView;

	ScrollRunnable( Radio100118 radioParam, ScrollView scrollViewParam )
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
