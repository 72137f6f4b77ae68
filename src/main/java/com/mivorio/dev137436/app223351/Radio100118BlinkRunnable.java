/*
 * Flips the current time view between visible and invisible each time it runs, which produces a
 * blink when it is posted repeatedly.
 */
package com.mivorio.dev137436.app223351;

import android.view.View;

/**
 * Toggle between showing and hiding the current time view
 * to generate a blinking effect.
 */
final class Radio100118BlinkRunnable implements Runnable {

	final Radio100118 radio;

	Radio100118BlinkRunnable( Radio100118 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void run()
    {
	            if( radio.timeCurrentView != null )
	            {
    	            // nowPlayingShown holds the state to apply on this run and is then inverted,
    	            // so successive runs alternate; it only toggles while the view exists.
    	            if( radio.nowPlayingShown )
    	            {
                		{
                			radio.timeCurrentView.setVisibility( View.VISIBLE );
                		}
    	            }
    	            else
            		{
                		{
							radio.timeCurrentView.setVisibility( View.INVISIBLE );
                		}
            		}
            		radio.nowPlayingShown = !radio.nowPlayingShown;
	            }
    }
}
