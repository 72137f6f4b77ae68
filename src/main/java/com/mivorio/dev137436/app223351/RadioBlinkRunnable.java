package com.mivorio.dev137436.app223351;

import android.view.View;

/**
 * Toggles the current time view on and off to generate a
 * blinking effect.
 */
final class RadioBlinkRunnable implements Runnable {

	final Radio100117 radio;

	RadioBlinkRunnable( Radio100117 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void run()
    {
        /*
         * Show or hide the indicator.
         */
	            if( radio.timeCurrentView != null )
	            {
    	            // mediaReady serves as the blink phase here. The view is shown when it is true
    	            // and hidden when it is false, then the phase flips, so each run alternates.
    	            if( radio.mediaReady )
    	            {
    	                	radio.timeCurrentView.setVisibility( View.VISIBLE );
    	            }
    	            else
            		{
						radio.timeCurrentView.setVisibility( View.INVISIBLE );
            		}
            		radio.mediaReady = !radio.mediaReady;
	            }
    }
}
