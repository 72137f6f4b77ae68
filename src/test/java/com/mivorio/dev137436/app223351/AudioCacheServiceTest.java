/*
 * Robolectric tests for AudioCacheService's intent-driven cache. A local StationServer serves
 * files from stubs/station, and each test sends AudioCache actions and runs whichever
 * IntentService worker the service starts. It then checks the broadcasts, the file on disk and the
 * service's own status queries. External storage is marked mounted before each test so the cache
 * can write files. The tests cover a download, a repeat download, a delete, saving the cache and
 * loading it into a fresh service, and a failed download.
 */
package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the app's action, broadcast and extra names.
     */
    static final String P = "com.mivorio.dev137436.app223351.";
    /** Not StationServer.PORT, so that a station started by hand or by another checkout can run. */
    static final int PORT = 8159;
    static final String STATION = "http://127.0.0.1:" + PORT + "/";
    /**
     * A file the station serves from stubs/station; after a download it is compared byte for byte
     * with the cached copy.
     */
    static final String TRACK = STATION + "stream.ogg";

    private final Application app = RuntimeEnvironment.getApplication();
    private StationServer station;
    /**
     * JUnit makes a new instance for each test, so each test gets its own created service.
     */
    private final ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
    private final AudioCacheService service = controller.get();

    @Before
    public void startStation() throws IOException {
        // The station is started before each test and stopped after it, so the port is free again
        // for the next test.
        station = StationServer.start(PORT, new File("stubs/station"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopStation() {
        station.stop();
    }

    /** Gives the service an AudioCache action, then runs the worker service it starts, if any. */
    static void send(ServiceController<?> controller, Intent command, Class<? extends IntentService> worker) {
        controller.withIntent(command).startCommand(0, 1);
        // Robolectric records started services instead of running them, so the worker is run by
        // hand with the recorded intent. The intent is taken even when worker is null, so a
        // command with no worker still uses up one started service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (worker != null) {
            assertEquals(worker.getName(), started.getComponent().getClassName());
            Robolectric.buildIntentService(worker, started).handleIntent();
        }
        // Idles the main looper so broadcasts and callbacks posted by the worker are delivered
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action, String uri, Class<? extends IntentService> worker) {
        send(controller, new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", uri)
                .putExtra(P + "extra.AUTOPLAY", true), worker);
    }

    /**
     * Returns the last broadcast with the given action, or null if none was sent, so repeated
     * broadcasts such as progress updates resolve to the latest one.
     */
    static Intent broadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals(P + action)) found = intent;
        }
        return found;
    }

    @Test
    public void downloadFetchesTrackIntoCacheAndPassesAutoplayOn() throws IOException {
        send("DOWNLOAD", TRACK, FileDownloader.class);

        assertEquals(TRACK, broadcast("FileDownloader.broadcast.PROGRESS").getStringExtra(P + "extra.FROM_URI"));
        String path = broadcast("AudioCache.broadcast.DOWNLOADING").getStringExtra(P + "extra.TO_PATH");
        Intent downloaded = broadcast("AudioCache.broadcast.DOWNLOADED");
        assertEquals(path, downloaded.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(downloaded.getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertArrayEquals(Files.readAllBytes(new File("stubs/station/stream.ogg").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(TRACK));
        assertTrue(service.isCached(TRACK));
    }

    @Test
    public void downloadOfCachedTrackAnswersAlreadyInCache() {
        send("DOWNLOAD", TRACK, FileDownloader.class);
        // The second download of the same URI passes null as the worker: the service is expected
        // to answer from its cache without starting FileDownloader.
        send("DOWNLOAD", TRACK, null);

        Intent answer = broadcast("AudioCache.broadcast.ALREADY_IN_CACHE");
        assertEquals(service.getFilePath(TRACK), answer.getStringExtra(P + "extra.TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deleteRemovesCachedFile() {
        // Makes Robolectric's paused AsyncTasks run on the calling thread, so any AsyncTask the
        // delete starts has finished by the time send returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        send("DOWNLOAD", TRACK, FileDownloader.class);
        String path = service.getFilePath(TRACK);
        send("DELETE", TRACK, null);

        assertEquals(path, broadcast("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(TRACK));
    }

    @Test
    public void savedCacheLoadsBackIntoAnotherService() {
        send("DOWNLOAD", TRACK, FileDownloader.class);
        send(controller, new Intent(P + "AudioCache.action.SAVE_CACHE"), AudioCacheSaver.class);
        assertTrue(broadcast("AudioCache.broadcast.SAVED") != null);

        // A second service built from scratch can only know the track if LOAD_CACHE reads back
        // what SAVE_CACHE wrote.
        ServiceController<AudioCacheService> other = Robolectric.buildService(AudioCacheService.class).create();
        send(other, new Intent(P + "AudioCache.action.LOAD_CACHE"), AudioCacheLoader.class);

        assertTrue(broadcast("AudioCache.broadcast.LOADED") != null);
        assertTrue(other.get().isCached(TRACK));
        assertEquals(CacheState.DOWNLOADED, other.get().getStatus(TRACK));
        assertEquals(service.getFilePath(TRACK), other.get().getFilePath(TRACK));
    }

    @Test
    public void downloadOfMissingTrackMarksEntryError() {
        String missing = STATION + "missing.ogg";
        // The station is expected to have no such file, so the download fails.
        send("DOWNLOAD", missing, FileDownloader.class);

        Intent error = broadcast("AudioCache.broadcast.ERROR");
        assertEquals(missing, error.getStringExtra(P + "extra.FILE"));
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").length() > 0);
        assertEquals(CacheState.ERROR, service.getStatus(missing));
        // A failed download must leave no partial file at the path the entry would use.
        assertFalse(new File(service.getFilePath(missing)).exists());
    }
}
