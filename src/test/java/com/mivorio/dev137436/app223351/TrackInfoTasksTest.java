/*
 * Tests the info tasks by running each one to completion through run(). Their listeners append
 * every call to heard, so tests can assert both the order and the content of the results. Station
 * tests first start StationServer on its fixed port over a folder, and stopStation shuts it down
 * after each test. Tag tests seed ShadowMediaMetadataRetriever with values keyed by the DataSource
 * the task will open.
 */
package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    /**
     * Only reachable once a test has started the station on StationServer.PORT.
     */
    private static final String STREAM = "http://127.0.0.1:" + StationServer.PORT + "/stream.ogg";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by tests that start a server, so stopStation must tolerate null.
     */
    private StationServer station;
    /** What the listeners were told, in order. */
    private final List<Object> heard = new ArrayList<>();

    @After
    public void stopStation() {
        if (station != null) {
            station.stop();
        }
    }

    /**
     * Errors are recorded as "url code", so tests can check that an error and the StreamInfo that
     * follows it arrive in that order.
     */
    private final TrackLoadListener streamListener = new TrackLoadListener() {
        @Override
        public void onResult(StreamInfo info) {
            heard.add(info);
        }

        @Override
        public void onError(String url, int code) {
            heard.add(url + " " + code);
        }
    };

    /**
     * May record null when a file can't be read.
     */
    private final ItemInfoCallback tagCallback = new ItemInfoCallback() {
        @Override
        public void onTrackInfo(TrackInfo info) {
            heard.add(info);
        }
    };

    /** Runs the task to its end: the background part on its thread, then onPostExecute here. */
    @SafeVarargs
    private final <P> void run(InfoTask<P> task, P... params) throws Exception {
        // get waits up to 20 seconds for the background part and throws TimeoutException if it
        // runs longer. Idling the main looper then runs the posted onPostExecute; without that
        // step, heard would still be empty at the assertions.
        task.execute(params);
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheStationsStatusLine() throws Exception {
        // Serves the stub folder, which holds the status page the task parses.
        station = StationServer.start(StationServer.PORT, new File("stubs/station"));
        run(new MetadataFetchTask(streamListener), STREAM);
        assertEquals(1, heard.size());
        StreamInfo info = (StreamInfo) heard.get(0);
        assertEquals(12, info.getCurrentListeners());
        assertEquals(1, info.getStatus());
        assertEquals(40, info.getPeakListeners());
        assertEquals(100, info.getMaxListeners());
        assertEquals(30, info.getListenerLimit());
        assertEquals(128, info.getBitrate());
        assertEquals("Station Artist - Station Song", info.getSongTitle());
    }

    @Test
    public void aStationThatCantBeReachedGivesMinusTwoThenEmptyInfo() throws Exception {
        int port;
        // Binding port 0 takes a free loopback port; closing the socket leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/stream";
        run(new MetadataFetchTask(streamListener), url);
        // An unreachable station is reported as -2 and then followed by StreamInfo.empty();
        // assertSame shows that empty() returns one shared instance.
        assertEquals(url + " -2", heard.get(0));
        assertSame(StreamInfo.empty(), heard.get(1));
    }

    @Test
    public void aStationWithoutAStatusPageGivesMinusThree() throws Exception {
        // The empty temporary folder makes every path return 404, which the task reports as -3.
        station = StationServer.start(StationServer.PORT, folder.getRoot());
        run(new MetadataFetchTask(streamListener), STREAM);
        assertEquals(STREAM + " -3", heard.get(0));
        assertSame(StreamInfo.empty(), heard.get(1));
    }

    @Test
    public void theSongTitleKeepsItsCommas() {
        // In "3,0,5,50,4,64,Band, The - One, Two" only the six numeric fields are split off, so
        // the title keeps its commas; status is the second field, 0 here.
        StreamInfo info = StreamInfo.parse("<HTML><body>3,0,5,50,4,64,Band, The - One, Two</BODY></HTML>");
        assertEquals("Band, The - One, Two", info.getSongTitle());
        assertEquals(0, info.getStatus());
    }

    @Test
    public void aPageThatIsNoStatusLineParsesToNothing() {
        // Returns null rather than an empty StreamInfo.
        assertNull(StreamInfo.parse("<html><body>Not found, sorry</body></html>"));
    }

    @Test
    public void readsTheTagsOfABundledClip() throws Exception {
        AssetFileDescriptor clip = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Radio100113/radio_playlist_223351_137436_100113/morning_theme.ogg");
        // The shadow matches by DataSource, so the descriptor, offset and length must be the ones
        // the task opens, or no metadata is found.
        DataSource source = DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Clip Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Clip Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
        run(new AssetLoadTask(tagCallback), clip);
        TrackInfo info = (TrackInfo) heard.get(0);
        assertEquals("Clip Artist", info.getArtist());
        assertEquals("Clip Album", info.getAlbum());
        assertEquals("2011", info.getYear());
        // No comment tag is seeded, and the task yields "" rather than null.
        assertEquals("", info.getComment());
    }

    @Test
    public void aFileWithoutAYearTagGivesItsDate() throws Exception {
        String url = "http://127.0.0.1:" + StationServer.PORT + "/show.mp3";
        // Only DATE is seeded, with no YEAR; getYear then returns the raw date string unchanged.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DATE, "20110304T000000.000Z");
        run(new FileMetadataTask(tagCallback), url);
        assertEquals("20110304T000000.000Z", ((TrackInfo) heard.get(0)).getYear());
    }

    @Test
    public void aFileThatCantBeReadGivesNoInfo() throws Exception {
        String path = folder.newFile("broken.mp3").getPath();
        // The retriever throws for this path; the task reports it by a single null callback.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException("bad file"));
        run(new FileMetadataTask(tagCallback), path);
        assertEquals(1, heard.size());
        assertNull(heard.get(0));
    }
}
