/*
 * Drives Radio100113_PlaylistManager directly: onHandleIntent runs on the test thread, CANCEL
 * arrives through onStartCommand, and answers are read from the broadcasts the shadow application
 * recorded. Before each EXPAND, expandIntent sets the manager's static current playlist, which the
 * manager then expands and can save under FILENAME for LOAD to read back. The station server runs
 * only in tests that need it, and the @After hook stops it only if one was started.
 */
package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class Radio100113PlaylistManagerTest {
    private static final String ACTION = "com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.";
    private static final String BROADCAST = "com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.broadcast.";
    /**
     * Extras share one prefix without the screen's name, unlike the actions and broadcasts.
     */
    private static final String EXTRA = "com.mivorio.dev137436.app223351.PlaylistManager.extra.";
    /**
     * The same file is used by SAVE_AFTER_EXPANDING and by LOAD.
     */
    private static final String FILENAME = "Radio100113_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Radio100113_PlaylistManager manager = Robolectric.buildIntentService(Radio100113_PlaylistManager.class).create().get();
    private StationServer station;

    @After
    public void stopStation() {
        if (station != null) {
            station.stop();
        }
    }

    private Intent expandIntent() {
        // The current playlist is set before the intent is built, so the manager expands the
        // playlist built from this folder and owner.
        Radio100113_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app)
                .setFolder("Radio100113/radio_playlist_223351_137436_100113").setOwner("com.mivorio.dev137436.app223351.Radio100113").build());
        return new Intent(ACTION + "EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Radio100113_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio100113_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio100113_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio100113_track_types)
                .putExtra(EXTRA + "FILENAME", FILENAME).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent loadIntent(long maxAge) {
        // A saved file older than maxAge is reported STALE; 86400000 ms is one day.
        return new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILENAME).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void expandsSavesAndLoadsBackTheStationsPlaylist() throws Exception {
        // Nothing has been saved yet in this test, so LOAD answers NOT_FOUND.
        manager.onHandleIntent(loadIntent(86400000L));
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

        station = StationServer.start(StationServer.PORT, new File("stubs/station"));
        manager.onHandleIntent(expandIntent());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last two broadcasts, in order, are the expansion and then the save.
        assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
        assertEquals(BROADCAST + "PLAYLIST_SAVED", sent.get(sent.size() - 1).getAction());
        assertEquals(PlaylistStatus.SAVED, Radio100113_PlaylistManager.getStatus(app));
        Playlist expanded = Radio100113_PlaylistManager.getCurrentPlaylist();
        // Two clips, the stream, and the two streams that the .pls file lists in its place
        assertEquals(5, expanded.size());
        assertTrue(expanded.getItem(0).isAsset());
        assertTrue(expanded.getItem(2).getType().isStream());
        assertEquals("http://127.0.0.1:8157/stream.ogg?backup", expanded.getItem(4).getUri());
        assertEquals("Station stream (backup)", expanded.getItem(4).getTitle());

        // Clearing the current playlist forces LOAD to rebuild it from the saved file.
        Radio100113_PlaylistManager.setCurrentPlaylist(null);
        manager.onHandleIntent(loadIntent(86400000L));
        assertEquals(BROADCAST + "PLAYLIST_LOADED", lastBroadcast().getAction());
        assertEquals(PlaylistStatus.FRESH, Radio100113_PlaylistManager.getStatus(app));
        Playlist loaded = Radio100113_PlaylistManager.getCurrentPlaylist();
        assertEquals(expanded.size(), loaded.size());
        for (int index = 0; index < loaded.size(); ++index) {
            assertTrue(AudioItem.isSame(expanded.getItem(index), loaded.getItem(index)));
            assertEquals(expanded.getItem(index).getTitle(), loaded.getItem(index).getTitle());
        }
        assertTrue(loaded.isSameSource(expanded));

        // After sleeping 5 ms, the file is at least 5 ms old, which is past the 1 ms limit, so it
        // is STALE.
        Thread.sleep(5);
        manager.onHandleIntent(loadIntent(1L));
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void anM3uEntryExpandsIntoTheStreamsItLists() throws Exception {
        station = StationServer.start(StationServer.PORT, new File("stubs/station"));
        // The expander is built from plain folder and owner strings; merge takes parallel arrays
        // of uris, titles, descriptions and types.
        Playlist playlist = new PlaylistExpander("folder", "owner").merge(new String[] { "http://127.0.0.1:8157/radio.m3u" },
                new String[] { "Entry title" }, new String[] { "Entry description" }, new String[] { "stream" }).build();
        assertEquals(1, playlist.size());
        // The single entry is replaced by the one stream radio.m3u lists, which takes the file's
        // title but keeps the entry's description.
        assertEquals("http://127.0.0.1:8157/stream.ogg", playlist.getItem(0).getUri());
        assertEquals("Station stream", playlist.getItem(0).getTitle());
        assertEquals("Entry description", playlist.getItem(0).getDescription());
    }

    @Test
    public void anUnreachableStationEndsInTheErrorAnswer() {
        // No station is started, so the connection fails and the manager answers ERROR_EXPANDING
        // with loading cleared.
        manager.onHandleIntent(expandIntent());
        assertEquals(BROADCAST + "ERROR", lastBroadcast().getAction());
        assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertFalse(Radio100113_PlaylistManager.isLoading(app));
    }

    @Test
    public void cancelStopsAnExpansionUnderWay() throws Exception {
        // A station that takes the connection and never answers
        try (ServerSocket silent = new ServerSocket(StationServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            // The expansion needs its own thread because onHandleIntent blocks on the silent
            // server.
            Thread expansion = new Thread(() -> manager.onHandleIntent(expandIntent()));
            expansion.start();
            // accept returns once the manager has connected, so the flags are checked while the
            // expansion is under way.
            try (Socket waiting = silent.accept()) {
                assertTrue(Radio100113_PlaylistManager.isExpanding(app));
                assertTrue(Radio100113_PlaylistManager.isLoading(app));
                manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
                // The wait is bounded at 10 s; the isAlive check then shows whether the cancel
                // actually ended the blocked expansion.
                expansion.join(10000);
            }
            assertFalse(expansion.isAlive());
        }
        // Runs work the manager posted to the main looper before the last broadcast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BROADCAST + "ERROR", lastBroadcast().getAction());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        // The cancel answer carries no FILENAME extra.
        assertNull(lastBroadcast().getStringExtra(EXTRA + "FILENAME"));
    }

    @Test
    public void anExpansionAskedForAfterACancelOnlyReportsTheCancel() {
        // The CANCEL arrives before any expansion, yet the EXPAND that follows still sees it.
        manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
        // Cleared so the count covers only the broadcasts from the expansion.
        shadowOf(app).clearBroadcastIntents();
        manager.onHandleIntent(expandIntent());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio100113_PlaylistManager.getStatus(app));
    }
}
