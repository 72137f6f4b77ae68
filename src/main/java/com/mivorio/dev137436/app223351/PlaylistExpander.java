/*
 * Collects through chained setters the folder, the owner, four parallel track arrays, the modes,
 * and the replaced playlist's tracks, current index and position; most setters exist under several
 * names. build then turns these into a Playlist, with each array entry becoming one item, except a
 * playlist file, whose fetched streams take its place. build runs on one thread while cancel may
 * be called from another. The state and open connection are volatile, and the switch into RUNNING
 * or CANCELLED happens under the object's lock, so a build cannot start after a cancel. Whenever
 * files has entries, the other three arrays must be set before build.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a Playlist. A screen builds one at once from its four track arrays; the playlist manager
 * builds one in the background, fetching each playlist file on a server (.pls or .m3u) and putting
 * its streams in its place. The manager may cancel that from another thread.
 */
public class PlaylistExpander {
    private String id;
    private String name;
    /**
     * Empty by default, so with no replaced tracks the new playlist has no current track.
     */
    private List<AudioItem> previousItems = new ArrayList<AudioItem>();
    /**
     * -1 until the first set(int) call; indexSet records that this first call has happened.
     */
    private int index = -1;
    private int position;
    private boolean indexSet;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Empty by default, so a build without track arrays gives an empty playlist. titles,
     * descriptions and types stay null until merge, and build reads them whenever files has
     * entries.
     */
    private String[] files = new String[0];
    private String[] titles;
    private String[] descriptions;
    private String[] types;
    /**
     * Written both by the building thread and by cancel's thread.
     */
    private volatile TaskState state = TaskState.PENDING;
    /**
     * The playlist file connection currently open, kept here so cancel can close it.
     */
    private volatile HttpURLConnection connection;

    public PlaylistExpander(Context context) {
        // The context is not kept; folder and owner stay null until set.
        super();
    }

    public PlaylistExpander(String id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public PlaylistExpander setFolder(String folder) {
        this.id = folder;
        return this;
    }

    public PlaylistExpander setOwner(String owner) {
        this.name = owner;
        return this;
    }

    public PlaylistExpander setResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        // The four arrays are read here, once, and not again at build time.
        return merge(context.getResources().getStringArray(filesRes), context.getResources().getStringArray(titlesRes),
                context.getResources().getStringArray(descriptionsRes), context.getResources().getStringArray(typesRes));
    }

    public PlaylistExpander merge(String[] files, String[] titles, String[] descriptions, String[] types) {
        // The arrays are held as given, not copied. Shorter titles, descriptions or types arrays
        // are allowed; build fills the gaps with empty strings.
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /**
     * AUTOMATIC, the only mode there is: the playlist is loaded as the screen opens.
     */
    public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
        // The argument is ignored.
        return this;
    }

    public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistExpander set(PlaylistMode playlistMode) {
        return setPlaylistMode(playlistMode);
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * The tracks of the playlist being replaced; its current track stays current where the new
     * playlist still holds it.
     */
    public PlaylistExpander setItems(List<AudioItem> items) {
        // Held as given and read only at the end of build.
        this.previousItems = items;
        return this;
    }

    /**
     * The first call gives the current index in the replaced tracks, the second the resume
     * position in that track.
     */
    public PlaylistExpander set(int value) {
        // Example: set(3).set(45000) gives index 3 and position 45000, and any further call
        // overwrites the position. The int-taking aliases below all land here, so the order of
        // calls decides which field each one fills.
        if (this.indexSet) {
            this.position = value;
        } else {
            this.index = value;
            this.indexSet = true;
        }
        return this;
    }

    /**
     * Stops the build, closing a playlist file's connection that is still waiting for the server.
     */
    public void cancel() {
        synchronized (this) {
            // Done under the lock so it cannot fall between build's check and its switch to
            // RUNNING.
            this.state = TaskState.CANCELLED;
        }
        // Read once into a local so a connection published concurrently cannot change between the
        // null check and the disconnect.
        HttpURLConnection connection = this.connection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isCancelled() {
        return this.state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return this.state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return this.state == TaskState.RUNNING;
    }

    /**
     * The playlist, or null when it was cancelled or a playlist file could not be fetched.
     */
    public Playlist build() {
        synchronized (this) {
            // A cancel made before the build begins gives null without touching the network.
            if (this.state == TaskState.CANCELLED) {
                return null;
            }
            this.state = TaskState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            // Cancellation is checked before each entry. An entry already being fetched is stopped
            // by cancel closing its connection.
            for (int entry = 0; entry < this.files.length && this.state != TaskState.CANCELLED; ++entry) {
                // A missing type is empty; forType turns that into FILE, and isExpandable then
                // judges by the file's ending alone.
                String type = entry < this.types.length ? this.types[entry] : "";
                String title = entry < this.titles.length ? this.titles[entry] : "";
                String description = entry < this.descriptions.length ? this.descriptions[entry] : "";
                if (MediaDescriptor.isExpandable(type, this.files[entry])) {
                    expand(this.files[entry], title, description, items);
                } else {
                    items.add(new AudioItem(this.files[entry], title, description, MediaDescriptor.forType(type)));
                }
            }
        } catch (IOException e) {
            // One playlist file that fails fails the whole build; a cancel keeps its CANCELLED
            // state.
            if (this.state != TaskState.CANCELLED) {
                this.state = TaskState.FAILED;
            }
            return null;
        }
        // A cancel that arrived after the last entry, or that stopped the loop early, still gives
        // null rather than a partial playlist.
        if (this.state == TaskState.CANCELLED) {
            return null;
        }
        this.state = TaskState.FINISHED;
        // The old current track is looked up among the new items. Without a valid index into the
        // replaced tracks, the result has no current track.
        AudioItem current = this.index >= 0 && this.index < this.previousItems.size() ? this.previousItems.get(this.index) : null;
        int currentIndex = -1;
        // There is no break, so the last match wins: if the old track matches new items 1 and 4,
        // index 4 becomes current.
        for (int item = 0; current != null && item < items.size(); ++item) {
            if (AudioItem.isSame(current, items.get(item))) {
                currentIndex = item;
            }
        }
        // The resume position is kept only when the old track was found again; otherwise it is 0.
        return new Playlist(this.id, this.name, items, currentIndex, currentIndex >= 0 ? this.position : 0,
                this.playlistMode, this.repeatMode);
    }

    /**
     * Fetches a .pls or .m3u file and adds a stream item for each address in it, titled as the
     * file names it or else as the entry.
     */
    private void expand(String url, String title, String description, List<AudioItem> items) throws IOException {
        HttpURLConnection connection = HttpDownloader.openConnection(url, null, null, 30000, 60000);
        // Set before connecting so cancel can close the connection while it is still waiting.
        this.connection = connection;
        try {
            // A cancel that came while the connection was being made could not close it yet.
            connection.connect();
            if (isCancelled()) {
                throw new IOException("Cancelled: " + url);
            }
            // Any status other than 200 throws, which build turns into a failed build returning
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            // An .m3u lists addresses, each after an optional #EXTINF line with its title; a .pls
            // has numbered FileN and TitleN keys.
            Map<Integer, String> streams = new TreeMap<Integer, String>();
            // A TreeMap keeps streams ordered by number, so a .pls gives File1, File2 and so on in
            // numeric order whatever the order of its lines. Titles are looked up by the same
            // number.
            Map<Integer, String> streamTitles = new HashMap<Integer, String>();
            String pendingTitle = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                // Only a comma after the first character counts. The text after the first comma
                // becomes the title, held for the next address line.
                if (line.startsWith("#EXTINF:") && line.indexOf(',') > 0) {
                    pendingTitle = line.substring(line.indexOf(',') + 1);
                } else if (line.matches("(?i)(File|Title)\\d+=.*")) {
                    // Example: File2=x gives key 2 and the address x, taken after the first '=';
                    // Title2=y gives that stream the title y.
                    Integer number = Integer.valueOf(line.replaceAll("(?i)^(File|Title)(\\d+)=.*", "$2"));
                    (line.regionMatches(true, 0, "File", 0, 4) ? streams : streamTitles).put(number, line.substring(line.indexOf('=') + 1));
                } else if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("[")
                        && (line.indexOf('=') < 0 || line.indexOf("://") >= 0)) {
                    // Bare address lines are numbered in order from the current count, with the
                    // held title, which may be null. Lines holding '=' but no ://, such as other
                    // .pls keys, are skipped by the condition above.
                    streamTitles.put(streams.size(), pendingTitle);
                    streams.put(streams.size(), line);
                    pendingTitle = null;
                }
            }
            for (Map.Entry<Integer, String> stream : streams.entrySet()) {
                // A missing or empty stream title falls back to the entry's title; every stream
                // shares the entry's description and is a STREAM.
                String streamTitle = streamTitles.get(stream.getKey());
                items.add(new AudioItem(stream.getValue(), streamTitle != null && streamTitle.length() > 0 ? streamTitle : title,
                        description, MediaDescriptor.STREAM));
            }
        } catch (RuntimeException e) {
            // cancel() closing the connection while it connects surfaces as a RuntimeException
            throw new IOException(e);
        } finally {
            // Runs on success and on failure alike; the connection field still refers to the
            // closed connection afterwards.
            connection.disconnect();
        }
    }

    public PlaylistExpander setName(String name) {
        // Sets the folder, which is the id, not the owner.
        return setFolder(name);
    }

    public PlaylistExpander setOwnerClass(String owner) {
        return setOwner(owner);
    }

    public PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        // Reads the four arrays now, as setResources does.
        return setResources(context, filesRes, titlesRes, descriptionsRes, typesRes);
    }

    public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Replaces all four arrays, as merge does.
        return merge(files, titles, descriptions, types);
    }

    public PlaylistExpander setId(String folder) {
        return setFolder(folder);
    }

    public PlaylistExpander setActivityName(String owner) {
        return setOwner(owner);
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        return merge(files, titles, descriptions, types);
    }

    public PlaylistExpander setFilename(String folder) {
        return setFolder(folder);
    }

    public PlaylistExpander setSource(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        return setResources(context, filesRes, titlesRes, descriptionsRes, typesRes);
    }

    public PlaylistExpander setMode(PlaylistMode playlistMode) {
        return setPlaylistMode(playlistMode);
    }

    public PlaylistExpander setRepeat(RepeatMode repeatMode) {
        return setRepeatMode(repeatMode);
    }

    public PlaylistExpander setDescription(List<AudioItem> items) {
        // Takes the replaced tracks, despite its name.
        return setItems(items);
    }

    public PlaylistExpander setImage(int index) {
        // setImage and setCreator both go through set(int), so whichever is called first sets the
        // index.
        return set(index);
    }

    public PlaylistExpander setCreator(int position) {
        return set(position);
    }

    public PlaylistExpander setInfo(PlaylistMode playlistMode) {
        // Sets the playlist mode.
        return set(playlistMode);
    }

    public PlaylistExpander setOwnerClassName(String owner) {
        return setOwner(owner);
    }

    public PlaylistExpander setTrackResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        return setResources(context, filesRes, titlesRes, descriptionsRes, typesRes);
    }

    public PlaylistExpander withName(String folder) {
        // Sets the folder.
        return setFolder(folder);
    }

    public PlaylistExpander withResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        return setResources(context, filesRes, titlesRes, descriptionsRes, typesRes);
    }

    public PlaylistExpander withSource(PlaylistLoadMode loadMode) {
        // Has no effect, as setLoadMode ignores its argument.
        return setLoadMode(loadMode);
    }

    public PlaylistExpander withMode(PlaylistMode playlistMode) {
        return setPlaylistMode(playlistMode);
    }

    public PlaylistExpander withRepeat(RepeatMode repeatMode) {
        return setRepeatMode(repeatMode);
    }

    public PlaylistExpander withTag(String owner) {
        // Sets the owner.
        return setOwner(owner);
    }

    public PlaylistExpander setPlayMode(PlaylistMode playlistMode) {
        return setPlaylistMode(playlistMode);
    }

    public boolean isExpanding() {
        // True only from the start of build until its outcome, unless a cancel comes in between.
        return isRunning();
    }

    public PlaylistExpander withTracks(List<AudioItem> items) {
        return setItems(items);
    }

    public PlaylistExpander withResources(String[] files, String[] titles, String[] descriptions, String[] types) {
        return merge(files, titles, descriptions, types);
    }

    public PlaylistExpander setPlaylistPath(String folder) {
        return setFolder(folder);
    }

    public PlaylistExpander setTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        return setResources(context, filesRes, titlesRes, descriptionsRes, typesRes);
    }

    public PlaylistExpander loadResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        return setResources(context, filesRes, titlesRes, descriptionsRes, typesRes);
    }

    // The names the screens' managers give the parts of the replaced playlist that an expansion keeps:
    // its tracks, current index, position in that track and playlist mode.
    public PlaylistExpander setTitle(List<AudioItem> items) {
        return setItems(items);
    }

    public PlaylistExpander setAuthor(int index) {
        return set(index);
    }

    public PlaylistExpander setDescription(int position) {
        // Fills the index or the position depending on call order, as set(int) does.
        return set(position);
    }

    public PlaylistExpander setImageUrl(PlaylistMode playlistMode) {
        return set(playlistMode);
    }

    public PlaylistExpander setSource(PlaylistLoadMode loadMode) {
        return setLoadMode(loadMode);
    }

    public PlaylistExpander setImageUrl(int position) {
        // Also goes through set(int), so it competes with setAuthor and setDescription(int) for
        // the index and position.
        return set(position);
    }

    public PlaylistExpander setLastModified(PlaylistMode playlistMode) {
        return set(playlistMode);
    }

    public PlaylistExpander withDescription(int index) {
        // withDescription followed by withSubtitle gives the index, then the position.
        return set(index);
    }

    public PlaylistExpander withSubtitle(int position) {
        return set(position);
    }

    public PlaylistExpander withArtworkUrl(PlaylistMode playlistMode) {
        return set(playlistMode);
    }

    // The names Radio100116's and Radio100117's managers give the parts of the replaced playlist that
    // an expansion keeps, and the track arrays.
    public PlaylistExpander withBase(List<AudioItem> items) {
        return setItems(items);
    }

    public PlaylistExpander withOption(int value) {
        // The first call fills the index, the second the position.
        return set(value);
    }

    public PlaylistExpander withOption(PlaylistMode playlistMode) {
        return set(playlistMode);
    }

    public PlaylistExpander withOption(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Replaces all four track arrays, as merge does.
        return merge(files, titles, descriptions, types);
    }
}
