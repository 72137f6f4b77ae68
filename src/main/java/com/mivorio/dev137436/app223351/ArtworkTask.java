package com.mivorio.dev137436.app223351;

/**
 * The audio cache: per uri, the entry's state, progress, file path and keep flag. Implemented by
 * the map itself (AudioCacheMap) and by AudioCacheService, which hands each call on to its map.
 */
public interface ArtworkTask {

    boolean isCached(String uri);

    CacheState getStatus(String uri);

    String getFilePath(String uri);

    String getTitle(String uri);

    boolean contains(String uri);

    CacheItem getItem(String uri);

    /** The folder the cached files go to. */
    String getPath();

    void setListener(CacheListener listener);

    void setProgress(String uri, int progress);

    void setProgressStatus(String uri, int progress, CacheState status);

    void setStatus(String uri, CacheState status);

    void setPath(String uri, String path);

    /** A path under getPath() for the file of this uri. */
    String generatePath(String uri);

    void setFlag(String uri, boolean flag);
}
