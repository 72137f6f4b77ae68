/*
 * Scans radio's playlist on a worker thread and brings each item's cache-service entry in line
 * with the preference flags and the audio service. It clears flags on items that fail the cached
 * check, starts downloads for QUEUED items, and keeps play states only on the service's current
 * item. doInBackground returns whether anything changed, and onPostExecute, on the main thread,
 * redraws the list adapter only in that case.
 */
package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the playback service.
final class CacheSyncTask114 extends AsyncTask {

    /**
     * Must be assigned before execute; doInBackground and onPostExecute both read it without a
     * null check.
     */
    Radio100114 radio;

    @Override
    protected Object doInBackground(final Object... params) {
        // Stays false when the playlist or the cache service is missing, so the adapter is not
        // redrawn.
        boolean needRefresh = false;
        if (radio.playlist != null && radio.audioCacheService != null) {   
            // Both flags are read once per run; a change while the loop runs is seen only on the
            // next execute.
            final boolean wifiAvailable = PreferenceFlags.isConnected();
            final boolean twoGAvailable = PreferenceFlags.isDownloadAllowed();
            if (radio.audioService != null) {
                // True only when the service plays this same playlist; otherwise activeItem is an
                // empty item that no playlist item matches, so delayPlay stays false throughout.
                final boolean hasActiveTrack = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                final AudioItem activeItem = hasActiveTrack ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = radio.playlist.size();
                // The cancel check is made before each item, so a cancel stops the scan, but
                // changes already made to the cache service stay.
                for (int index = 0; index < count && !isCancelled(); ++index) {
                    final AudioItem audioItem = radio.playlist.getItem(index);
                    if (audioItem != null) {
                        final String targetFile = audioItem.getUrl();
                        final boolean delayPlay = audioItem.isSameItem(activeItem);
                        if (radio.audioCacheService.contains(targetFile)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(targetFile);
                            // A flag is kept only if wifiAvailable is true and targetFile is cached;
                            // otherwise it is cleared.
                            if (cacheItem.isFlagged() && !(wifiAvailable && radio.isCachedFile(targetFile))) {
                                radio.audioCacheService.setFlag(targetFile, false); 
                                needRefresh = true;
                            }
                            // Example: a flagged, QUEUED, downloadable item that is not cached,
                            // with twoGAvailable true, first has its flag cleared because it is
                            // not cached, then gets a download request.
                            final CacheState state = cacheItem.getState();
                            // With twoGAvailable false, a QUEUED item stays QUEUED, because the
                            // else-if below matches only play states.
                            if (twoGAvailable && state == CacheState.QUEUED) {
                                if (audioItem.isDownloadable() && !radio.isCachedFile(targetFile)) {
                                    radio.audioCacheService.download(audioItem.getUrl(), false, false); 
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING || state == CacheState.PAUSED) {
                                // A PLAYING, STREAMING or PAUSED state stays only on the service's current
                                // item of this same playlist. Any other item is reset to STOPPED.
                                if (!hasActiveTrack || !delayPlay) {
                                    radio.audioCacheService.setStatus(targetFile, CacheState.STOPPED);
                                    needRefresh = true;
                                }
                            }
                        } 
                        // Runs even when the url has no cache entry. Since the reset above skips
                        // the current item, its state is rewritten here: playing and streaming
                        // gives STREAMING, playing alone gives PLAYING, paused gives PAUSED, and
                        // anything else keeps its state.
                        if (hasActiveTrack && delayPlay) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(targetFile, CacheState.STREAMING);
                                    needRefresh = true;
                                } else {                                    
                                    radio.audioCacheService.setStatus(targetFile, CacheState.PLAYING);
                                    needRefresh = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(targetFile, CacheState.PAUSED);
                                needRefresh = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without an audio service only the flag rule runs; play states and QUEUED
                // downloads are left untouched.
                final int count = radio.playlist.size();
                for (int index = 0; index < count && !isCancelled(); ++index) {
                    final AudioItem audioItem = radio.playlist.getItem(index);
                    if (audioItem != null) {
                        final String targetFile = audioItem.getUrl();
                        if (radio.audioCacheService.contains(targetFile)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(targetFile);
                            if (cacheItem.isFlagged() && !(wifiAvailable && radio.isCachedFile(targetFile))) {
                                radio.audioCacheService.setFlag(targetFile, false); 
                                needRefresh = true;
                            }
                        }
                    }
                }
            }
        } else {   
            if (radio.playlist != null) {
                final AudioCacheService cacheService = radio.audioCacheService;
            }
        }
        return new Boolean(needRefresh);
    }

    @Override
    protected void onPostExecute(final Object result) {
        final Boolean needRefresh = (Boolean)result;
        // Redraws only when something changed and the task is not cancelled; AsyncTask calls this
        // on the main thread, where notifyDataSetChanged has to run.
        if (!isCancelled() && needRefresh.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) { 
                adapter.notifyDataSetChanged();
            } 
        }
    }

    /**
     * Nothing is done on cancel, so the list keeps its current drawing until another task
     * completes.
     */
    @Override
    protected void onCancelled() {
    }
}
