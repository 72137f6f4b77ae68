/*
 * Background pass that reconciles the cache service's per-item records with the Radio100120
 * playlist and the playback service, then refreshes the list once if anything changed.
 * doInBackground walks the playlist and clears keep flags that no longer apply. When the playback
 * service is bound, it also starts queued downloads, stops stale playing, streaming or paused
 * states, and writes the live state of the current item. It returns whether any setFlag or
 * setStatus call ran, and onPostExecute reads that on the UI thread. The radio field must be set
 * before execute.
 */
package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
    Radio100120 radio;

    @Override
    protected Object doInBackground(Object... params) {
        boolean hasChanges = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false and no adapter refresh happens.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }
            return new Boolean(false);
        }

        // Both preferences are read once per pass, so a change made during the loop takes effect
        // on the next run.
        boolean keepEnabled = PreferenceFlags.isKeepCache();
        boolean autoDownload = PreferenceFlags.isAutoDownload();
        AudioItem currentItem;
        // With no playback service, only keep flags are reconciled, in the else branch below.
        if (this.radio.audioService != null) {
            // When the service is on another playlist, currentItem is an empty item, and the
            // live-state block is skipped because samePlaylist is false.
            boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            if (samePlaylist) {
                currentItem = this.radio.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }

            int count = this.radio.playlist.size();
            // Cancellation is checked before each item so the walk stops early; edits already made
            // are still counted in hasChanges.
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem item = this.radio.playlist.getItem(index);
                if (item != null) {
                    String key = item.getKey();
                    boolean sameItem = item.isSameAs(currentItem);
                    if (this.radio.audioCacheService.contains(key)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                        // Example: keep set, keep preference on, item cached: the flag stays. Turn
                        // the preference off, or the item is not cached, and the flag is cleared.
                        if (cacheItem.isKeep() && (!keepEnabled || !this.radio.isCached(key))) {
                            this.radio.audioCacheService.setFlag(key, false);
                            hasChanges = true;
                        }

                        CacheState state = cacheItem.getState();
                        // Queued items download only when auto-download is on, the item is
                        // cacheable and its download settings are not disabled.
                        if (autoDownload && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getDownloadSettings().isDisabled()) {
                                this.radio.audioCacheService.download(item.getKey(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING || state == CacheState.PAUSED) && (!samePlaylist || !sameItem)) {
                            this.radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            hasChanges = true;
                        }
                    }

                    // The item the service is currently on reflects the live playback state
                    if (samePlaylist && sameItem) {
                        // Streaming is checked only while playing; a paused service gives PAUSED,
                        // and a stopped one leaves the status as set above.
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                hasChanges = true;
                            } else {
                                this.radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                hasChanges = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                            hasChanges = true;
                        }
                    }
                }
            }
        } else {
            // Keep-flag cleanup only; download and status handling need the playback service.
            int count = this.radio.playlist.size();
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem item = this.radio.playlist.getItem(index);
                if (item != null) {
                    String key = item.getKey();
                    if (this.radio.audioCacheService.contains(key)) {
                        CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                        if (cacheItem.isKeep() && (!keepEnabled || !this.radio.isCached(key))) {
                            this.radio.audioCacheService.setFlag(key, false);
                            hasChanges = true;
                        }
                    }
                }
            }
        }

        return new Boolean(hasChanges);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean hasChanges = (Boolean) result;
        // A cancelled task skips the refresh even if edits were made during the pass.
        if (!isCancelled() && hasChanges.booleanValue()) {
            // The cast assumes the list adapter is a BaseAdapter; a null adapter skips the
            // refresh.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
