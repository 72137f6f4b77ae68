/*
 * Reads the playback position each time it runs, pushes it to the seek bar and the elapsed time
 * text, and reposts itself after one second while the service reports playing. Once playback stops
 * or pauses, the chain ends until something posts it again.
 */
package com.mivorio.dev137436.app223351;

/**
 * Handle monitoring player progress to refresh the displayed
 * current play time.
 */
final class RadioProgressRunnable implements Runnable {

	final Radio100117 radio;

	RadioProgressRunnable( Radio100117 radioParam )
	{
		radio = radioParam;
	}

	@Override
    public void run()
    {
		if( radio.audioService != null )
		{
			if( radio.seekBar != null )
			{
				int position = radio.audioService.getPosition();
				// -1 is treated as no known position and shown as 0:00; the seek bar is still
				// given -1.
				if( position != -1 )
				{
					radio.seekBar.setProgress( position );
					radio.setTimeText( TimeFormatter.format( position ) );
				}
				else
				{
					radio.seekBar.setProgress( position );
					radio.setTimeText( "0:00" );

				}

				if( radio.audioService.isPlaying() )
				{
					// Reposting here, not on a fixed timer, means updates stop as soon as
					// isPlaying turns false.
					radio.seekBar.postDelayed( radio.positionUpdater, 1000 );
				}
			}
			else
			{
				int position = radio.audioService.getPosition();
				if( position != -1 )
				{
					radio.setTimeText( TimeFormatter.format( position ) );
				}
				else
				{
					radio.setTimeText( "0:00" );

				}

				if( radio.audioService.isPlaying() )
				{
					// When there is no seek bar, the time view's handler schedules the next
					// update.
					radio.timeCurrentView.postDelayed( radio.positionUpdater, 1000 );
				}
			}
		}
    }
}
