package com.mivorio.dev137436.app223351;

import android.view.View;

/**
 * Toggles Radio100119's time view between shown and hidden, so that it blinks while paused.
 */
final class BlinkRunnable100119 implements Runnable {

	final Radio100119 radio;

	BlinkRunnable100119( Radio100119 radioParam )
	{
		radio = radioParam;
	}

	@Override
	public void run()
	{
		if( radio.timeCurrent != null )
		{
			// actionsEnabled is the blink phase: shown when true, hidden when false, then flipped.
			if( radio.actionsEnabled )
			{
				radio.timeCurrent.setVisibility( View.VISIBLE );
			}
			else
			{
				radio.timeCurrent.setVisibility( View.INVISIBLE );
			}
			radio.actionsEnabled = !radio.actionsEnabled;
		}
	}
}
