/*
 * Holds the audio cache as a map from uri to CacheItem, and implements both the cache's reads and
 * writes and Parcelable, so the map can travel between the services in an intent. Reads through
 * getItem never add entries and fall back to a shared empty item. Every setter goes through entry,
 * which creates the uri's entry on the first write. Only setStatus tells the listener, and the
 * listener is not written to the parcel.
 */
package com.mivorio.dev137436.app223351;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The audio cache's map from uri to CacheItem. It goes to AudioCacheSaver and comes back from
 * AudioCacheLoader as a Parcelable; the listener stays behind.
 */
public class AudioCacheMap implements ArtworkTask, Parcelable {

    /**
     * An empty map shared through the class. Its setters add entries to it as they would to any
     * other instance.
     */
    static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    /** Written to the cache file by AudioCacheSaver and read back by AudioCacheLoader. */
    final HashMap<String, CacheItem> items;
    private CacheListener listener;

    public AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    AudioCacheMap(HashMap<String, CacheItem> items) {
        this.items = items;
    }

    // the entry of uri, added if there is none yet
    private CacheItem entry(String uri) {
        // Example: setProgress("u", 50) on an empty map adds a new CacheItem for "u" and then sets
        // its progress, so a later contains("u") is true.
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).isCached();
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).getState();
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getTitle(String uri) {
        return new File(getFilePath(uri)).getName();
    }

    @Override
    public boolean contains(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // A missing uri reads as CacheItem.empty(), so isCached and getStatus answer for it
        // without adding an entry. contains is the one check that tells a missing entry from an
        // empty one.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getPath() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev137436.app223351/files/audio").getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String uri, int progress) {
        entry(uri).progress = progress;
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheState status) {
        // Progress is written before the status, so a listener called from setStatus already sees
        // the new progress through getItem.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    @Override
    public void setStatus(String uri, CacheState status) {
        entry(uri).state = status;
        // The entry is updated before the listener runs, so getStatus inside onStatusChanged
        // returns the new state. With no listener set, the change goes unreported.
        if (listener != null) listener.onStatusChanged(uri, status);
    }

    @Override
    public void setPath(String uri, String path) {
        entry(uri).path = path;
    }

    @Override
    public String generatePath(String uri) {
        // The hash keeps apart files of the same name from different places.
        String name = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        // For a uri ending in "/song.mp3", the name is the uri's hash in hex, an underscore and
        // song.mp3, placed in the folder from getPath.
        return new File(getPath(), name).getPath();
    }

    @Override
    public void setFlag(String uri, boolean flag) {
        entry(uri).cached = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the map is written. createFromParcel wraps the map it reads back in a new instance
        // whose listener is null, so a listener must be set again after the trip.
        dest.writeSerializable(items);
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel source) {
            return new AudioCacheMap((HashMap<String, CacheItem>) source.readSerializable());
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
