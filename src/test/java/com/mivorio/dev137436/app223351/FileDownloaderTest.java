/*
 * Robolectric tests run FileDownloader against a local StationServer, which is started before each
 * test and stopped after it. They check the broadcasts the downloader sends and whether the target
 * file is left behind. The download helper builds the extras the service reads, and count tallies
 * the recorded broadcasts for one action. One test uses a subclass that answers its own first
 * PROGRESS broadcast with a CANCEL for the same uri, so the cancel arrives while the transfer is
 * running. The other test asks for an HTML page, which the unacceptable-type list must reject.
 */
package com.mivorio.dev137436.app223351;

import static com.mivorio.dev137436.app223351.AudioCacheServiceTest.P;
import static com.mivorio.dev137436.app223351.AudioCacheServiceTest.STATION;
import static com.mivorio.dev137436.app223351.AudioCacheServiceTest.TRACK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * Lives in the app's cache dir; both tests assert it does not exist afterwards, so neither a
     * cancelled nor a rejected download may leave data here.
     */
    private final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.ogg");
    private StationServer station;

    /** Takes the app's CANCEL for its uri when it reports the first progress of the download. */
    public static class CancelledDownloader extends FileDownloader {
        @Override
        public void sendBroadcast(Intent intent) {
            // The parent is called first so the PROGRESS broadcast is still recorded before the
            // cancel is issued.
            super.sendBroadcast(intent);
            if (intent.getAction().equals(P + "FileDownloader.broadcast.PROGRESS")) {
                // The CANCEL goes straight into onStartCommand rather than through the app, and
                // copies FROM_URI from the progress broadcast so it names the download that is
                // running.
                onStartCommand(new Intent(P + "FileDownloader.action.CANCEL", null, this, FileDownloader.class)
                        .putExtra(P + "extra.FROM_URI", intent.getStringExtra(P + "extra.FROM_URI")), 0, 2);
            }
        }
    }

    @Before
    public void startStation() throws IOException {
        // Serves the stub files under stubs/station on the port AudioCacheServiceTest uses, which
        // the TRACK and STATION uris point at.
        station = StationServer.start(AudioCacheServiceTest.PORT, new File("stubs/station"));
    }

    @After
    public void stopStation() {
        station.stop();
    }

    // the intent AudioCacheService.download sends
    private Intent download(String uri) {
        // With OVERWRITE false and text/html listed as unacceptable, the HTML test depends on this
        // list to get the content-type error.
        return new Intent().putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.TO_PATH", target.getPath())
                .putExtra(P + "extra.ACCEPT_HEADER", "audio/*").putExtra(P + "extra.OVERWRITE", false)
                .putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
    }

    private static int count(String action) {
        int count = 0;
        // Counts over every broadcast the shadow application recorded in this test; the P prefix
        // is added to the action before comparing.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals(P + action)) count++;
        }
        return count;
    }

    @Test
    public void cancelStopsRunningDownload() {
        IntentServiceController<CancelledDownloader> controller =
                Robolectric.buildIntentService(CancelledDownloader.class, download(TRACK)).create();
        // Runs the download intent on the test thread; the CANCEL it triggers is only queued here
        // and is run by the looper idling that follows.
        controller.handleIntent();
        // the CANCEL intent also went to the worker thread's queue
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();

        // Exactly one CANCELLED, and neither a completion nor an error, so the cancel ended the
        // download instead of racing it.
        assertEquals(1, count("FileDownloader.broadcast.CANCELLED"));
        assertEquals(0, count("FileDownloader.broadcast.DOWNLOADED") + count("FileDownloader.broadcast.ERROR"));
        assertFalse(target.exists());
    }

    @Test
    public void htmlAnswerIsRejected() {
        // The plain FileDownloader is enough here because no cancel is involved.
        Robolectric.buildIntentService(FileDownloader.class, download(STATION + "page.html")).handleIntent();

        Intent error = AudioCacheServiceTest.broadcast("FileDownloader.broadcast.ERROR");
        assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertNull(AudioCacheServiceTest.broadcast("FileDownloader.broadcast.DOWNLOADED"));
        assertFalse(target.exists());
    }
}
