package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refresh the cache status of Radio100118's items, synchronizing with the currently playing item,
 * the cached files and the preference state. The screen only cancels it when it stops.
 */
final class HTTPMetadataTask extends AsyncTask {

	/**
	 * radio must be assigned before execute, because doInBackground reads it without a null check.
	 */
	Radio100118 radio;

	@Override
	protected Object doInBackground( Object[] params )
	{
	    boolean invalidate = false;
		// Without a playlist or a bound cache service, nothing is checked and the result is false.
		if( radio.playlist != null && radio.audioCacheService != null )
		{
            boolean maintainCache = PreferenceFlags.isCacheMaintained();
            boolean maintainQueue = PreferenceFlags.isQueueMaintained();
	        final int count = radio.playlist.size();
	        // Playing state applies only when the service holds this same playlist.
	        boolean usePlaying = radio.audioService != null
	                && radio.playlist.isSameSource( radio.audioService.getPlaylist() );
	        AudioItem playingItem = usePlaying ? radio.audioService.getCurrentItem() : null;
	        // The loop stops early on cancel; onPostExecute then ignores the partial result.
	        for( int scan = 0; scan < count && !isCancelled(); scan++ )
	        {
	            AudioItem item = radio.playlist.getItem( scan );
	            if( item == null )
	            {
	                continue;
	            }
	            String audioKey = item.getUri();
	            boolean isPlaying = usePlaying && AudioItem.isSame( item, playingItem );
	            if( radio.audioCacheService.contains( audioKey ) )
	            {
	                CacheItem listItem = radio.audioCacheService.getItem( audioKey );
	                // A cached mark is kept only if cache maintenance is on and the file exists.
	                if( listItem.isCached() && !( maintainCache && radio.isCached( audioKey ) ) )
	                {
	                    radio.audioCacheService.setFlag( audioKey, false );
	                    invalidate = true;
	                }
	                if( radio.audioService != null )
	                {
	                    CacheState cacheState = listItem.getState();
	                    // Queued entries restart caching only while their file is not cached.
	                    if( maintainQueue && cacheState == CacheState.QUEUED )
	                    {
	                        if( item.isDownloadable() && !radio.audioCacheService.isCached( audioKey ) )
	                        {
	                            radio.audioCacheService.download( audioKey, false, false );
	                        }
	                    }
	                    else if( ( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING )
	                            && !isPlaying )
	                    {
	                        // Entries left PLAYING or STREAMING that are not the current item are
	                        // reset to STOPPED.
	                        radio.audioCacheService.setStatus( audioKey, CacheState.STOPPED );
	                        invalidate = true;
	                    }
	                }
	            }
	            // The current item's state is then set from the service. If the service is neither
	            // playing nor paused, the state stays unchanged.
	            if( isPlaying )
	            {
	                if( radio.audioService.isPlaying() )
	                {
	                    radio.audioCacheService.setStatus( audioKey,
	                            item.getType().isStream() ? CacheState.STREAMING : CacheState.PLAYING );
	                    invalidate = true;
	                }
	                else if( radio.audioService.getState() == PlaybackState.Paused )
	                {
	                    radio.audioCacheService.setStatus( audioKey, CacheState.PAUSED );
	                    invalidate = true;
	                }
	            }
	        }
		}

		// The flag tells onPostExecute whether the list needs redrawing.
		return Boolean.valueOf( invalidate );
	}

	@Override
    protected void onPostExecute( Object result ) {
        // onPostExecute runs on the UI thread, so the adapter is notified here rather than in the
        // background.
        if( !isCancelled() && (Boolean)result )
        {
            BaseAdapter list = (BaseAdapter)radio.getListAdapter();
        	if( list != null )
        	{
            	list.notifyDataSetChanged();
        	}
        }
    }
}
