package com.mivorio.dev137436.app223351;

import android.widget.ScrollView;

/**
 * Scrolls Radio100119's track info dialog to its saved offset.
 */
final class ScrollToEndRunnable100119 implements Runnable {

	final Radio100119 radio;
	final ScrollView scrollView;

	ScrollToEndRunnable100119( Radio100119 radioParam, ScrollView scrollViewParam )
	{
		radio = radioParam;
		scrollView = scrollViewParam;
	}

	@Override
	public void run()
	{
		scrollView.scrollTo( 0, radio.trackInfoScrollY );
	}
}
