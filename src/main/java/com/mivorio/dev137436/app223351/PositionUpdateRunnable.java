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
		if( radio.audioService == null )
		{
			return;
		}
		int position = radio.audioService.getPosition();
		if( radio.seekBar != null )
		{
			radio.seekBar.setProgress( position );
		}
		// A position of -1 is shown as "0:00".
		radio.setTimeText( position != -1 ? TimeFormatter.format( position ) : "0:00" );
		if( radio.audioService.isPlaying() )
		{
			// Without a seek bar, the time label carries the next run.
			( radio.seekBar != null ? radio.seekBar : radio.timeCurrent ).postDelayed( radio.positionUpdater, 1000 );
		}
	}
}
