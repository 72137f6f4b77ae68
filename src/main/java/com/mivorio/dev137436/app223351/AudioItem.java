/*
 * Holds one track as an immutable value that can travel in intents as a Parcelable. Identity is by
 * URI alone: isSame and its many other names compare URIs, so two items with different titles but
 * one URI count as the same track. The category getters and their other names return an empty
 * string. The link, type and identity names forward to hasLink, getType, isDownloadable or getUri.
 */
package com.mivorio.dev137436.app223351;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its URI (a bundled clip's file name, or a URL), title, description and
 * kind.
 */
public class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads the four strings in the order writeToParcel writes them. The last one is the
            // enum name, turned back by valueOf, which throws for a name MediaDescriptor does not
            // have.
            return new AudioItem(in.readString(), in.readString(), in.readString(), MediaDescriptor.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private static final AudioItem EMPTY = new AudioItem("", "", "", MediaDescriptor.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final MediaDescriptor type;

    /**
     * All fields are final, so an item never changes after construction, and playlists and intents
     * can hold the same item without copying it.
     */
    public AudioItem(String uri, String title, String description, MediaDescriptor type) {
        super();
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * The one item that stands for "no item"; no track of a playlist is the same as it.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: two items are the same track when their URIs are equal.
     */
    public static boolean isSame(AudioItem first, AudioItem second) {
        // Checked case by case: the same object or two nulls give true, a single null gives false,
        // and otherwise the URIs decide.
        return first == second || (first != null && second != null && first.uri.equals(second.uri));
    }

    public String getUri() {
        return this.uri;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public MediaDescriptor getType() {
        return this.type;
    }

    // The track arrays carry no categories.
    public String getCategory() {
        return "";
    }

    public String getSubCategory() {
        return "";
    }

    public String getSecondSubCategory() {
        return "";
    }

    public boolean isAsset() {
        // AudioService uses this to choose between opening the clip from the playlist's asset
        // folder and handing the URI straight to the player.
        return this.type == MediaDescriptor.ASSET;
    }

    public boolean isDownloadable() {
        // Only the FILE kind counts; isCacheable and isRemote give the same answer.
        return this.type == MediaDescriptor.FILE;
    }

    /**
     * Whether the URI is a web address worth adding to the text that shares the track.
     */
    public boolean hasLink() {
        return this.uri.startsWith("http://") || this.uri.startsWith("https://");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.uri);
        out.writeString(this.title);
        out.writeString(this.description);
        // The type is written by name, so the CREATOR's valueOf can read it back.
        out.writeString(this.type.name());
    }

    public MediaDescriptor getTrackType() {
        return getType();
    }

    public boolean shareIncludesUri() {
        return hasLink();
    }

    /**
     * getAlbum, getArtist, getComposer, getComment, getYear and the getTrackTitle, getTrackAlbum
     * and getTrackArtist getters all come down to the empty category strings.
     */
    public String getAlbum() {
        return getCategory();
    }

    public String getArtist() {
        return getSubCategory();
    }

    public String getComposer() {
        return getSecondSubCategory();
    }

    public static boolean isSameItem(AudioItem first, AudioItem second) {
        return isSame(first, second);
    }

    public String getComment() {
        return getSecondSubCategory();
    }

    public boolean isUriShareable() {
        return hasLink();
    }

    /**
     * These static and instance comparisons all forward to isSame.
     */
    public static boolean isSameTrack(AudioItem first, AudioItem second) {
        return isSame(first, second);
    }

    public String getKey() {
        return getUri();
    }

    public boolean isSameAs(AudioItem other) {
        return isSame(this, other);
    }

    public boolean isCacheable() {
        return isDownloadable();
    }

    public MediaDescriptor getDownloadSettings() {
        return getType();
    }

    public static boolean sameItem(AudioItem first, AudioItem second) {
        return isSame(first, second);
    }

    public boolean isSameItem(AudioItem other) {
        return isSame(this, other);
    }

    public String getYear() {
        return getSecondSubCategory();
    }

    public boolean hasName() {
        return hasLink();
    }

    public String getId() {
        return getUri();
    }

    public MediaDescriptor getSource() {
        return getType();
    }

    public String getTrackTitle() {
        return getCategory();
    }

    public String getTrackAlbum() {
        return getSubCategory();
    }

    public String getTrackArtist() {
        return getSecondSubCategory();
    }

    public boolean hasShareableUri() {
        return hasLink();
    }

    /**
     * All the descriptor, source, media and stream getters return the same type as getType.
     */
    public MediaDescriptor getMediaDescriptor() {
        return getType();
    }

    public boolean isRemote() {
        return isDownloadable();
    }

    public String getUrl() {
        return getUri();
    }

    public boolean hasDescription() {
        return hasLink();
    }

    public MediaDescriptor getSourceType() {
        return getType();
    }

    public MediaDescriptor getMedia() {
        return getType();
    }

    public boolean shouldShowUri() {
        return hasLink();
    }

    public MediaDescriptor getStreamType() {
        return getType();
    }

    public static boolean areSame(AudioItem first, AudioItem second) {
        return isSame(first, second);
    }

    public boolean isUriVisible() {
        return hasLink();
    }

    public boolean includeUriInShare() {
        return hasLink();
    }
}
