/*
 * Runs in the background to bring the cache service's per-item records for the player activity's
 * playlist in line with the audio service and storage, then refreshes the list on the UI thread if
 * anything changed. The activity field must be set before the task is executed, since the
 * constructor leaves it null. With an audio service it clears stale cached flags, starts queued
 * auto-downloads and sets the playing, streaming or paused mark on the current item. Without one
 * it only clears stale cached flags.
 */
package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerRefreshCacheStatusTask extends AsyncTask
{

    /**
     * Owning activity; its playlist, cacheService, audioService and list adapter are all read
     * through this reference.
     */
    Radio100116 activity;

    PlayerRefreshCacheStatusTask()
    {
    }

    // Brings the cache states of the playlist items in line with the player; returns whether any changed
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Without a playlist or a cache service there is nothing to check, so the result is false
        // and the list is left alone.
        if(activity.playlist == null || activity.cacheService == null)
        {
            if(activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            changed = false;
        } else
        {
            // Both preferences are read once per run, so a change while the loop runs takes effect
            // on the next run.
            boolean storageAvailable = PreferenceFlags.isStorageAvailable();
            boolean autoDownload = PreferenceFlags.isAutoDownloadEnabled();
            if(activity.audioService != null)
            {
                boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the player holds a different playlist, the current item is
                // AudioItem.empty() rather than the player's item.
                AudioItem current = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = activity.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled run stops part way and
                // returns whatever changed before it stopped.
                for(int j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem audioitem = activity.playlist.getItem(j);
                    if(audioitem != null)
                    {
                        String id = audioitem.getId();
                        boolean isCurrent = audioitem.isSameItem(current);
                        if(activity.cacheService.contains(id))
                        {
                            CacheItem cacheitem = activity.cacheService.getItem(id);
                            // The cached flag is cleared when storage is unavailable or when
                            // isCached returns false for the id.
                            if(cacheitem.isCached() && (!storageAvailable || !activity.isCached(id)))
                            {
                                activity.cacheService.setFlag(id, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Starting a download does not set changed, because the record's state
                            // is not altered here.
                            if(autoDownload && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isCacheable() && !audioitem.getMedia().isLocal())
                                    activity.cacheService.download(audioitem.getId(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING || cachestate == CacheState.PAUSED) && (!samePlaylist || !isCurrent))
                            {
                                // A playing, streaming or paused mark on any item other than the player's
                                // current one is reset.
                                activity.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's mark is set from the player on every run while it
                        // plays or is paused, and changed is set each time even if the mark was
                        // already right, so the list refreshes on each such run; any other player
                        // state leaves the mark untouched.
                        if(samePlaylist && isCurrent)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // With no audio service, only the stale cached flags are cleared; playing and
                // download states are left as they are.
                int count = activity.playlist.size();
                changed = false;
                for(int j = 0; j < count && !isCancelled(); j++)
                {
                    AudioItem audioitem = activity.playlist.getItem(j);
                    if(audioitem != null)
                    {
                        String id = audioitem.getId();
                        if(activity.cacheService.contains(id) && activity.cacheService.getItem(id).isCached() && (!storageAvailable || !activity.isCached(id)))
                        {
                            activity.cacheService.setFlag(id, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // The list is refreshed only when the run finished uncancelled and reported a change; a
        // null adapter is skipped.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
