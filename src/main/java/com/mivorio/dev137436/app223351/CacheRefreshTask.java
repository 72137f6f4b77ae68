/*
 * Runs a background pass over every playlist item that brings the cache service's per-item flags
 * and states into line with the files actually stored, the preference switches and what the
 * playback service is doing. doInBackground walks the items, rewriting flags and statuses through
 * radio.audioCacheService and noting whether anything visible changed. onPostExecute then runs on
 * the UI thread and asks the list adapter to redraw only when that result is true and the task was
 * not cancelled. When no playback service is bound, only the cached flags are checked.
 */
package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refresh the cache status for all items that are displayed,
 * synchronizing with currently playing item and cached files,
 * and preference state.
 */
final class CacheRefreshTask extends AsyncTask {

	/**
	 * Must be set before execute, because both doInBackground and onPostExecute read it;
	 * doInBackground reads it off the UI thread.
	 */
	Radio100117 radio;

	@Override
	protected Object doInBackground( Object[] params )
	{
	    // Set whenever a flag or status changes, so the adapter redraws only when needed; it stays
	    // false when nothing changed.
	    boolean invalidate = false;
		if( radio.playlist != null && radio.audioCacheService != null )
		{
            boolean maintainCache = PreferenceFlags.isCacheMaintained();
            boolean maintainQueue = PreferenceFlags.isQueueMaintained();
	        final int count = radio.playlist.size();
	        if( radio.audioService != null )
	        {
                // The current item is compared only when the service plays this same playlist;
                // otherwise the empty item is used, so no list item is treated as playing.
                boolean usePlaying = radio.playlist.isSameSource( radio.audioService.getPlaylist() );
                AudioItem playingItem = 
                            usePlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                // Checking isCancelled on each pass lets a cancelled task stop early;
                // onPostExecute then ignores the partial result.
                for( int scan = 0; scan < count && !isCancelled(); scan++ )
                {
                    AudioItem item = radio.playlist.getItem( scan );
                    if( item != null )
                    {
                        String audioKey = item.getKey();
                        boolean isPlaying = item.isSameItem(playingItem);
                        if( radio.audioCacheService.contains( audioKey ) )
                        {
                            CacheItem listItem = radio.audioCacheService.getItem( audioKey );

        	                // A cached mark is kept only if cache maintenance is on and
        	                // isCached confirms the key. Otherwise the mark is dropped and the
        	                // list must redraw.
        	                if( listItem.isCached() )
        	                {
        	                    boolean wasStored = false;
                            	if( maintainCache )
                            	{
                            		if( radio.isCached( audioKey ) )
                            		{
                                	    wasStored = true;
                            		}
                            	}

                            	if( !wasStored )
                            	{
                            		radio.audioCacheService.setFlag( audioKey, false );
                            		invalidate = true;
                            	}
        	                }

        	                CacheState cacheState = listItem.getState();
        	                // With queue maintenance on, a queued downloadable item not yet on
        	                // disk is requested again, and its queued state is left as it is.
        	                if( maintainQueue && cacheState == CacheState.QUEUED )
        	                {
                	            if( item.isDownloadable() )
                	            {
		        	            	if( !radio.audioCacheService.isCached( audioKey ) )
		        	            	{
                                		radio.audioCacheService.download( item.getKey(), false, false );
		        	            	}
                	            }
        	                }
        	                else
        	                {
            	                // Resets a PLAYING or STREAMING mark on any item that is not the
            	                // current one to STOPPED; for example, if the service moved on to
            	                // item 5, item 4 still marked PLAYING becomes STOPPED.
            	                if( ( cacheState == CacheState.PLAYING ||
                            		cacheState == CacheState.STREAMING ) &&
                            			( !usePlaying || !isPlaying ) )
                    	        {
                            		radio.audioCacheService.setStatus( audioKey, CacheState.STOPPED );
                            		invalidate = true;
                    			}
        	                }

                        }

                        // Runs whether or not the item had a cache entry, and after the reset
                        // above, so the current item ends up marked STREAMING, PLAYING or PAUSED;
                        // if the service is neither playing nor paused, the mark stays as the
                        // earlier steps left it.
                        if( usePlaying && isPlaying )
                        {
                            if( radio.audioService.isPlaying() )
                            {
                                if( radio.audioService.isStreaming() )
                                {
                                    radio.audioCacheService.setStatus( audioKey,
                                                        CacheState.STREAMING );
                                        invalidate = true;
                                }
                                else
                                {
                                    radio.audioCacheService.setStatus( audioKey,
                                                        CacheState.PLAYING );
    	                            invalidate = true;
                                }
                            }
                            else if( radio.audioService.isPaused() )
                            {
                                radio.audioCacheService.setStatus( audioKey,
                                                    CacheState.PAUSED);
        	                    invalidate = true;
                            }
                        }
                    }
                }
	        }
	        else
	        {
	            // Without a playback service nothing can be marked as playing, so only the cached
	            // flags are verified; statuses and queued downloads are left untouched.
	            for( int scan = 0; scan < count && !isCancelled(); scan++ )
	            {
	                AudioItem item = radio.playlist.getItem( scan );
	                if( item != null )
	                {
	                    String audioKey = item.getKey();
	                    if( radio.audioCacheService.contains( audioKey ) )
	                    {
		                	boolean wasStored = false;
	                        if( radio.audioCacheService.getItem( audioKey ).isCached() )
	                        {
                            	if( maintainCache )
                            	{
                            		if( radio.isCached( audioKey ) )
                            		{
                                	    wasStored = true;
                            		}
                            	}

                            	if( !wasStored )
                            	{
	                                radio.audioCacheService.setFlag( audioKey, false );
	                                invalidate = true;
                            	}
	                        }
	                    }
	                }
	            }
	        }
		}
		else
		{
			if( radio.playlist != null )
			{
				AudioCacheService cacheService = radio.audioCacheService;
			}
		}
		
		// Boxed because the untyped AsyncTask passes its result to onPostExecute as an Object.
		return new Boolean( invalidate );
	}
	
	@Override
    protected void onPostExecute( Object result ) {
    	Boolean resultBool = (Boolean)result;
        // Cancellation is checked again because the task can be cancelled after doInBackground has
        // returned.
        if( !isCancelled() && resultBool )
        {
            BaseAdapter list = (BaseAdapter)radio.getListAdapter();
        	// A null adapter means there is no list to redraw, so the change is dropped.
        	if( list != null )
        	{
            	list.notifyDataSetChanged();
        	}
        }
    }

	@Override
    protected void onCancelled() {
    }
}
