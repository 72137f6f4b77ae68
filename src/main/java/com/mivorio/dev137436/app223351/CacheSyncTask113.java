/*
 * Runs off the main thread over each item of radio's playlist. It asks the cache service and, when
 * one is bound, the audio service about each item, and returns whether any cache flag or state
 * changed. onPostExecute then refreshes the list adapter on the main thread, but only when that
 * result is true and the task was not cancelled. The radio field must be set before execute,
 * because both methods dereference it.
 */
package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the playback service.
final class CacheSyncTask113 extends AsyncTask
{

	protected final Object doInBackground(Object params[]) {
		// Stays false when there is no playlist or no cache service, so nothing is refreshed in
		// those cases.
		boolean changed = false;
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			// Both preference checks are read once up front, so a change made during the loop
			// takes effect only on the next run.
			boolean connected = PreferenceFlags.isConnected();
			boolean downloadAllowed = PreferenceFlags.isDownloadAllowed();
			if (radio.audioService != null)
			{
				// When the service holds a different playlist, autoidem is an empty item, so no
				// item here counts as current and every PLAYING, STREAMING or PAUSED state is
				// reset to STOPPED.
				boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem autoidem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int size = radio.playlist.size();
				changed = false;
				// isCancelled is checked before each item, so a cancel stops the scan early;
				// changes already made to the cache service remain.
				for (int k = 0; k < size && !isCancelled(); k++)
				{
					AudioItem audioitem = radio.playlist.getItem(k);
					if (audioitem != null)
					{
						String url = audioitem.getUrl();
						boolean isCurrent = audioitem.isSameItem(autoidem);
						if (radio.audioCacheService.contains(url))
						{
							com.mivorio.dev137436.app223351.CacheItem cacheitem = radio.audioCacheService.getItem(url);
							// A flag is cleared unless the device is connected and this url is
							// cached.
							if (cacheitem.isFlagged() && !(connected && radio.isCached(url)))
							{
								radio.audioCacheService.setFlag(url, false);
								changed = true;
							}
							CacheState cachestate = cacheitem.getState();
							// Downloads start only for QUEUED items that are downloadable and not
							// yet cached; with downloadAllowed false, a QUEUED item reaches the
							// else-if below, which does not match it.
							if (downloadAllowed && cachestate == CacheState.QUEUED)
							{
								if (audioitem.isDownloadable() && !radio.isCached(url))
								{
									radio.audioCacheService.download(audioitem.getUrl(), false, false);
								}
							} else
							if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING || cachestate == CacheState.PAUSED) && (!samePlaylist || !isCurrent))
							{
								// A PLAYING, STREAMING or PAUSED state on anything but the service's
								// current item is reset to STOPPED.
								radio.audioCacheService.setStatus(url, CacheState.STOPPED);
								changed = true;
							}
						}
						// Runs even when the url has no cache entry, and after the reset test. For
						// example, playing and streaming gives STREAMING; neither playing nor
						// paused leaves the state untouched.
						if (samePlaylist && isCurrent)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(url, CacheState.STREAMING);
									changed = true;
								} else
								{
									radio.audioCacheService.setStatus(url, CacheState.PLAYING);
									changed = true;
								}
							} else
							if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}

			} else
			{
				// Without a bound audio service only flags are checked; play states and QUEUED
				// downloads are left as they are.
				int i = radio.playlist.size();
				changed = false;
				for (int j = 0; j < i && !isCancelled(); j++)
				{
					AudioItem audioitem1 = radio.playlist.getItem(j);
					if (audioitem1 != null)
					{
						String url = audioitem1.getUrl();
						if (radio.audioCacheService.contains(url) && radio.audioCacheService.getItem(url).isFlagged() && !(connected && radio.isCached(url)))
						{
							radio.audioCacheService.setFlag(url, false);
							changed = true;
						}
					}
				}

			}
		} else
		if (radio.playlist != null)
		{
			AudioCacheService audiocacheservice = radio.audioCacheService;
			changed = false;
		}
		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean needRefresh = (Boolean)result;
		// The refresh is skipped after a cancel even if items changed, since the cancel may have
		// stopped the scan partway.
		if (!isCancelled() && needRefresh)
		{
			BaseAdapter listadapter = (BaseAdapter)radio.getListAdapter();
			if (listadapter != null)
			{
				listadapter.notifyDataSetChanged();
			}
		}
	}

	Radio100113 radio;
}
