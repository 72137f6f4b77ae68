/*
 * Reconciles each playlist item's entry in audioCacheService with the preference flags and with
 * what audioService is doing, then refreshes the list adapter if any entry changed. doInBackground
 * runs off the UI thread and returns a Boolean, which onPostExecute unboxes on the UI thread. Both
 * methods read the radio field, so it must be assigned before the task runs. Cancelling stops the
 * item loop between items and also skips the refresh.
 */
package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask32161 extends AsyncTask {
    /**
     * Activity whose playlist, services and adapter the task reads and updates. It has no
     * constructor, so the caller assigns it.
     */
    Radio32161 radio;

    // Brings the cache states of the playlist items in line with the current playback; true if anything changed.
    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean flag;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false and the adapter is left alone.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist == null || radio.audioCacheService != null);
            flag = false;
        } else {
            // Both preferences are read once per run, so a change made during the loop only takes
            // effect on the next run.
            boolean cacheEnabled = PreferenceFlags.isCacheEnabled();
            boolean queueEnabled = PreferenceFlags.isQueueEnabled();
            AudioItem currentItem;
            int count;
            if (radio.audioService != null) {
                // playlistHasCurrent is true only when the service holds this same playlist.
                // Otherwise the current item is AudioItem.empty(), and each isSameItem check
                // compares against that.
                boolean playlistHasCurrent = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                currentItem = playlistHasCurrent ? radio.audioService.getCurrentItem() : AudioItem.empty();
                boolean cacheChanged = false;
                count = radio.playlist.size();
                int i = 0;
                do {
                    if (i >= count || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getId();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem ci = radio.audioCacheService.getItem(key);
                            if (ci.isCached()) {
                                // A cached copy stays only when caching is on and isCached
                                // agrees; otherwise its cached flag is cleared.
                                boolean keep = cacheEnabled && radio.isCached(key);
                                if (!keep) {
                                    radio.audioCacheService.setFlag(key, false);
                                    cacheChanged = true;
                                }
                            }
                            CacheState state = ci.getState();
                            // With queueing on, a QUEUED entry starts a download only for a
                            // downloadable item whose source is not local.
                            if (queueEnabled && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.download(item.getId(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING || state == CacheState.PAUSED) && (!playlistHasCurrent || !isCurrent)) {
                                radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                        // The current item's status follows the service: STREAMING or PLAYING
                        // while playing, PAUSED when paused, and unchanged otherwise. This runs
                        // even if the cache service has no entry for the key.
                        if (playlistHasCurrent && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                    i++;
                } while (true);

                flag = cacheChanged;
            } else {
                boolean cacheChanged = false;
                count = radio.playlist.size();
                int i = 0;
                do {
                    if (i >= count || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getId();
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem ci = radio.audioCacheService.getItem(key);
                            if (ci.isCached()) {
                                boolean keep = cacheEnabled && radio.isCached(key);
                                if (!keep) {
                                    radio.audioCacheService.setFlag(key, false);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                    i++;
                } while (true);

                flag = cacheChanged;
            }
        }
        return new Boolean(flag);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        boolean flag = ((Boolean)obj).booleanValue();
        // A change found by a task that was cancelled is dropped. Otherwise notifyDataSetChanged
        // redraws the rows so the new states show.
        if (!isCancelled() && flag) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
