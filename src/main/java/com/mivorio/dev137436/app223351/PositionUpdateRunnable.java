package com.mivorio.dev137436.app223351;

/**
 * Radio100119's seek bar and elapsed time, refreshed every second while playing.
 */
final class PositionUpdateRunnable implements Runnable {

	final Radio100119 radio;

	PositionUpdateRunnable( Radio100119 radioParam )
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
				// A position of -1 is shown as "0:00".
				radio.seekBar.setProgress( position );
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
					radio.seekBar.postDelayed( radio.positionUpdater, 1000 );
				}
			}
			else
			{
				Radio100119.isSeekBarEnabled();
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
					radio.timeCurrent.postDelayed( radio.positionUpdater, 1000 );
				}
			}
		}
	}
}
