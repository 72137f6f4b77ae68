package com.mivorio.dev137436.app223351;

/**
 * The kind of a track, named in a screen's track_types array: a clip bundled in the assets, a live
 * stream, a playlist file on a server (.pls or .m3u) that expanding turns into its streams, or a
 * file on a server that can be downloaded.
 */
public enum MediaDescriptor {
    ASSET,
    STREAM,
    PLAYLIST,
    FILE;

    /**
     * The kind of an entry of the track arrays; an unknown type string counts as a file.
     */
    static MediaDescriptor forType(String type) {
        for (MediaDescriptor kind : values()) {
            if (kind.name().equalsIgnoreCase(type)) {
                return kind;
            }
        }
        return FILE;
    }

    /**
     * Whether the entry must be fetched and expanded into its streams.
     */
    static boolean isExpandable(String type, String file) {
        String path = file.toLowerCase(java.util.Locale.ROOT);
        return forType(type) == PLAYLIST || path.endsWith(".pls") || path.endsWith(".m3u");
    }

    public boolean isStream() {
        return this == STREAM;
    }

    public boolean isLocal() {
        return this == ASSET;
    }

    public boolean isLiveStream() {
        return isStream();
    }

    public boolean isDisabled() {
        return isLocal();
    }

    public boolean isLive() {
        return isStream();
    }
}
