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
            return new AudioItem(in.readString(), in.readString(), in.readString(), MediaDescriptor.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final MediaDescriptor type;

    public AudioItem(String uri, String title, String description, MediaDescriptor type) {
        super();
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * Null-safe: two items are the same track when their URIs are equal.
     */
    public static boolean isSame(AudioItem first, AudioItem second) {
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
        return this.type == MediaDescriptor.ASSET;
    }

    public boolean isDownloadable() {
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
        out.writeString(this.type.name());
    }

    // Radio100119's names for the members above
    public MediaDescriptor getSourceType() { return getType(); }
    public boolean includeUriInShare() { return hasLink(); }
    public boolean isCacheable() { return isDownloadable(); }
    public String getArtist() { return getCategory(); }
    public String getAlbum() { return getSubCategory(); }
    public String getYear() { return getSecondSubCategory(); }
    public static boolean isSameItem(AudioItem first, AudioItem second) { return isSame(first, second); }
}
