/*
 * Keeps one screen's tracks in its own copy of the given list, along with the current index, a
 * resume position, the playlist and repeat modes and the player's state, which starts as Stopped.
 * moveToNext and moveToPrevious move the current index by rule, while setCurrentIndex stores any
 * value unchecked. Comparison comes in two strengths: isSameAs is object identity, and
 * isSameSource matches folder and owner, so two copies of one playlist count as the same. Many of
 * the remaining methods are further names that pass straight to one of these.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's ordered tracks, with the current one, its resume position, the playlist and repeat
 * modes and the player's state. Its id is the assets folder of its bundled clips; its name is the
 * class of the screen that owns it.
 */
public class Playlist {
    /**
     * One generator shared by every playlist, used only for shuffle picks.
     */
    private static final Random random = new Random();

    private final String id;
    private final String name;
    private final List<AudioItem> items;
    /**
     * -1 means no current track; the constructor turns an out-of-range index into -1, but
     * setCurrentIndex stores whatever it is given.
     */
    private int currentIndex;
    /**
     * Resume position within the current track, kept as given; nothing in this class changes it
     * after construction.
     */
    private int position;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    /**
     * The constructor does not set it, so a new playlist starts as Stopped.
     */
    private PlaybackState playbackState = PlaybackState.Stopped;

    Playlist(String id, String name, List<AudioItem> items, int currentIndex, int position, PlaylistMode playlistMode, RepeatMode repeatMode) {
        super();
        this.id = id;
        this.name = name;
        // Copied into a new ArrayList, so later changes to the caller's list don't reach this
        // playlist; getItems hands out this copy itself.
        this.items = new ArrayList<AudioItem>(items);
        // The check runs on the copied list, so for example index 5 with three items becomes -1.
        this.currentIndex = isValidIndex(currentIndex) ? currentIndex : -1;
        this.position = position;
        this.playlistMode = playlistMode;
        this.repeatMode = repeatMode;
    }

    /**
     * Whether some entry of the track arrays is a playlist file on a server, which only the
     * playlist manager can expand.
     */
    public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        // Types and files are paired by position. A missing type counts as empty, which leaves the
        // .pls or .m3u ending of the file to decide; types past the last file are ignored.
        String[] types = context.getResources().getStringArray(typesArrayRes);
        String[] files = context.getResources().getStringArray(filesArrayRes);
        for (int index = 0; index < files.length; ++index) {
            if (MediaDescriptor.isExpandable(index < types.length ? types[index] : "", files[index])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before two playlists are compared; there is nothing to prepare.
     */
    public static void prepareComparison() {
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * The assets folder of the bundled clips.
     */
    public String getFolder() {
        return this.id;
    }

    public List<AudioItem> getItems() {
        return this.items;
    }

    public int size() {
        return this.items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? this.items.get(index) : null;
    }

    public String getCacheKey(int index) {
        // The index must be valid: getItem returns null otherwise, and calling getUri on that
        // throws NullPointerException.
        return getItem(index).getUri();
    }

    public AudioItem getCurrentItem() {
        // Null when there is no current track (index -1).
        return getItem(this.currentIndex);
    }

    public int indexOf(AudioItem item) {
        // Matches by the items' equals, unlike indexOfUri, which compares addresses.
        return this.items.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int index = 0; index < this.items.size(); ++index) {
            // The first match wins; -1 when no item has this address.
            if (this.items.get(index).getUri().equals(uri)) {
                return index;
            }
        }
        return -1;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < this.items.size();
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setCurrentIndex(int index) {
        // Not range-checked; callers pass a valid index or -1.
        this.currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == this.currentIndex;
    }

    public int getPosition() {
        return this.position;
    }

    public PlaylistMode getPlaylistMode() {
        return this.playlistMode;
    }

    public PlaylistMode getMode() {
        return getPlaylistMode();
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return this.repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getPlaybackState() {
        return this.playbackState;
    }

    public PlaybackState getPlayerState() {
        return getPlaybackState();
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /**
     * Moves to the next track: a random other one in shuffle mode, else the following one. A
     * track that ended is played again when repeating one track; after the last track the list
     * starts again when repeating all tracks or when the user asked, else it ends (index -1).
     */
    public void moveToNext(AdvanceReason reason) {
        // Nothing moves on an empty list, or when a completed track should repeat itself. A MANUAL
        // skip, or having no current track (-1), moves on even in ONE_TRACK mode.
        if (this.items.isEmpty() || (reason == AdvanceReason.COMPLETED && this.repeatMode == RepeatMode.ONE_TRACK && this.currentIndex >= 0)) {
            return;
        }
        if (this.playlistMode == PlaylistMode.SHUFFLE && this.items.size() > 1) {
            // Example with five tracks and current 2: nextInt(4) gives 0 to 3, and the next line
            // shifts 2 and 3 up to 3 and 4. The pick is therefore uniform over the four other
            // tracks and never repeats the current one. With no current track, all five are
            // possible. Shuffle never reaches the end-of-list branch, so it keeps going whatever
            // the repeat mode.
            int next = random.nextInt(this.currentIndex >= 0 ? this.items.size() - 1 : this.items.size());
            this.currentIndex = this.currentIndex >= 0 && next >= this.currentIndex ? next + 1 : next;
        } else if (this.currentIndex + 1 < this.items.size()) {
            // Reached in sequential mode, or with a single track, when the current track is not
            // the last; from -1 this starts at 0.
            ++this.currentIndex;
        } else {
            // Past the last track. For example, with three tracks and index 2, a COMPLETED advance
            // with repeat OFF gives -1, while MANUAL or ALL_TRACKS wraps to 0.
            this.currentIndex = reason == AdvanceReason.MANUAL || this.repeatMode == RepeatMode.ALL_TRACKS ? 0 : -1;
        }
    }

    /**
     * Moves to the track before the current one; from the first it goes round to the last.
     */
    public void moveToPrevious() {
        if (!this.items.isEmpty()) {
            // From the first track, or from no current track (-1), it wraps to the last.
            this.currentIndex = this.currentIndex > 0 ? this.currentIndex - 1 : this.items.size() - 1;
        }
    }

    /**
     * The very same playlist object.
     */
    public boolean isSameAs(Playlist other) {
        // Reference identity: two copies of one playlist are not the same here.
        return this == other;
    }

    /**
     * Null-safe: a playlist of the same folder and owner, though perhaps another copy of it.
     */
    public boolean isSameSource(Playlist other) {
        // Throws NullPointerException if this playlist's id is null. Names go through
        // String.valueOf, so two null names count as equal.
        return other != null && this.id.equals(other.id) && String.valueOf(this.name).equals(String.valueOf(other.name));
    }

    public boolean isSamePlaylist(Playlist other) {
        return isSameSource(other);
    }

    public boolean matches(Playlist other) {
        return isSameSource(other);
    }

    public void movePrevious() {
        moveToPrevious();
    }

    public void moveNext(AdvanceReason reason) {
        moveToNext(reason);
    }

    public String getUri(int index) {
        return getCacheKey(index);
    }

    /**
     * Like the other static no-argument methods here, this only calls prepareComparison and so
     * does nothing.
     */
    public static void checkState() {
        prepareComparison();
    }

    public String getAudioFolder() {
        return getFolder();
    }

    public static void logState() {
        prepareComparison();
    }

    public String getUriAt(int index) {
        return getCacheKey(index);
    }

    public void setPlayerState(PlaybackState playbackState) {
        setPlaybackState(playbackState);
    }

    public static void debugLog() {
        prepareComparison();
    }

    public int getIndex() {
        return getCurrentIndex();
    }

    public void setIndex(int index) {
        setCurrentIndex(index);
    }

    public boolean hasIndex(int index) {
        return isValidIndex(index);
    }

    public void advance(AdvanceReason reason) {
        moveToNext(reason);
    }

    public void setMode(PlaylistMode playlistMode) {
        setPlaylistMode(playlistMode);
    }

    public void setRepeat(RepeatMode repeatMode) {
        setRepeatMode(repeatMode);
    }

    public PlaybackState getState() {
        return getPlaybackState();
    }

    public void setState(PlaybackState playbackState) {
        setPlaybackState(playbackState);
    }

    public static void prepare() {
        prepareComparison();
    }

    public static boolean hasExpandableTracks(Context context, int typesArrayRes, int filesArrayRes) {
        return isExpandable(context, typesArrayRes, filesArrayRes);
    }

    public String getItemUri(int index) {
        return getCacheKey(index);
    }

    /**
     * True when some entry needs fetching and expanding, exactly as isExpandable.
     */
    public static boolean isBundled(Context context, int typesArrayRes, int filesArrayRes) {
        return isExpandable(context, typesArrayRes, filesArrayRes);
    }

    public static void resetCache() {
        prepareComparison();
    }

    public String getTitle() {
        return getName();
    }

    /**
     * True only for the current index; it does not check whether the track can play.
     */
    public boolean isPlayableAt(int index) {
        return isCurrentIndex(index);
    }

    public RepeatMode getRepeat() {
        return getRepeatMode();
    }

    public void previous() {
        moveToPrevious();
    }

    /**
     * Identity comparison, as isSameAs.
     */
    public boolean contains(Playlist other) {
        return isSameAs(other);
    }

    public static void prepareCompare() {
        prepareComparison();
    }

    public PlaylistMode getPlayMode() {
        return getPlaylistMode();
    }

    public void setPlayMode(PlaylistMode playlistMode) {
        setPlaylistMode(playlistMode);
    }

    public boolean isIdentical(Playlist other) {
        return isSameAs(other);
    }

    public boolean isEquivalent(Playlist other) {
        return isSameSource(other);
    }

    public static void checkConsistency() {
        prepareComparison();
    }

    /**
     * A String argument picks this overload and matches by address; an AudioItem picks
     * indexOf(AudioItem) and matches by equals.
     */
    public int indexOf(String uri) {
        return indexOfUri(uri);
    }

    public boolean isSameAs(Object other) {
        // Any object that is not a Playlist throws ClassCastException; null gives false.
        return isSameAs((Playlist) other);
    }

    public static void beginUpdate() {
        prepareComparison();
    }

    public void next(AdvanceReason reason) {
        moveToNext(reason);
    }

    public String getItemKey(int index) {
        return getCacheKey(index);
    }

    /**
     * Returns nothing and does nothing.
     */
    public static void isDebugEnabled() {
        prepareComparison();
    }
}
