package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import station.StationServer;

/**
 * The Radio100113 screen, opened from the dashboard's row. The test does the host's part: it runs
 * the intents the screen starts services with, binds the screen to one AudioService, and lets the
 * main looper's clock run.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio100113Test {
    private static final int DURATION = 60000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Radio100113_PlaylistManager manager = Robolectric.buildIntentService(Radio100113_PlaylistManager.class).create().get();
    private final AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
    private final List<String> handled = new ArrayList<String>();
    private StationServer station;
    private ActivityController<Radio100113> controller;
    private Radio100113 radio;
    private MenuBuilder menu;

    @Before
    public void startHost() throws Exception {
        // Stands in for the device's decoder: every track lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audioService.onBind(null));
        station = StationServer.start(StationServer.PORT, new File("stubs/station"));
    }

    @After
    public void stopStation() {
        station.stop();
    }

    /** Taps the screen's row on the dashboard and starts what that opens, with its options menu. */
    private void openFromDashboard() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        shadowOf(dashboard.getListView()).performItemClick(0);
        controller = Robolectric.buildActivity(Radio100113.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        radio = controller.get();
        menu = new MenuBuilder(radio);
        radio.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next intent a service was started with; false when there is none. */
    private boolean runNextService() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        handled.add(intent.getAction());
        if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
            audioService.onStartCommand(intent, 0, 1);
        } else {
            manager.onHandleIntent(intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private void runServices() {
        while (runNextService()) {
        }
    }

    private void tapRow(int row) {
        shadowOf(radio.getListView()).performItemClick(row);
        runServices();
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        runServices();
    }

    private void select(int id) {
        radio.onOptionsItemSelected(menu.findItem(id));
        runServices();
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    private void openAndLoad() {
        openFromDashboard();
        runServices();
    }

    @Test
    public void showsTheExpandedTracksWithTheRefreshSpinner() {
        openFromDashboard();
        runNextService();
        assertEquals("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.LOAD", handled.get(0));
        assertTrue(menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        runServices();
        assertTrue(handled.contains("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.EXPAND"));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        ListView list = radio.getListView();
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Station stream", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
    }

    @Test
    public void tappingATrackPlaysItWithTitleAndElapsedTime() {
        openAndLoad();
        tapRow(1);
        assertEquals(PlaybackState.Playing, audioService.getState());
        assertEquals("Evening Theme", audioService.getCurrentItem().getTitle());
        assertEquals("Evening Theme", text(R.id.track_title));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        play(2500);
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void controlButtonsPausePlayStopAndMove() {
        openAndLoad();
        tapRow(0);
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audioService.getState());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, audioService.getState());
        click(R.id.next);
        assertEquals("Evening Theme", audioService.getNowPlayingText());
        click(R.id.prev);
        assertEquals("Morning Theme", text(R.id.track_title));
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audioService.getState());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void repeatAndShuffleFromTheMenuAreHonouredWhenATrackEnds() {
        openAndLoad();
        select(R.id.repeat_mode_single);
        tapRow(1);
        play(DURATION + 10);
        assertEquals(1, audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, audioService.getState());

        select(R.id.repeat_mode_all);
        tapRow(4);
        play(DURATION + 10);
        assertEquals(0, audioService.getPlaylist().getCurrentIndex());

        select(R.id.shuffle_mode_on);
        play(DURATION + 10);
        assertNotEquals(0, audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, audioService.getState());

        select(R.id.stop);
        assertEquals(PlaybackState.Stopped, audioService.getState());
        select(R.id.goto_current_track);
        assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshExpandsThePlaylistAgain() {
        openAndLoad();
        handled.clear();
        radio.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertTrue(menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        runServices();
        assertEquals("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.EXPAND", handled.get(0));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(5, radio.getListView().getAdapter().getCount());
    }

    /** Long-presses a row and picks the context menu's item of the given group. */
    private void contextItem(int row, int group) {
        ListView list = radio.getListView();
        ContextMenuBuilder contextMenu = new ContextMenuBuilder(radio);
        radio.onCreateContextMenu(contextMenu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
        for (int index = 0; index < contextMenu.size(); ++index) {
            if (contextMenu.getItem(index).getGroupId() == group) {
                radio.onContextItemSelected(contextMenu.getItem(index));
            }
        }
    }

    @Test
    public void sharesATrackFromTheContextMenu() {
        openAndLoad();
        contextItem(2, 4);
        Intent sent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("I'm listening to Live Stream http://127.0.0.1:8157/stream.ogg", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Track info of a row: the progress dialog's fetch runs, then the info dialog shows. */
    private Dialog trackInfo(int row) throws Exception {
        contextItem(row, 6);
        radio.pendingTask.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoOfAStreamShowsTheStationsStatus() throws Exception {
        openAndLoad();
        Dialog info = trackInfo(2);
        String line = System.getProperty("line.separator");
        assertEquals("Live Stream" + line + line + "Station Artist - Station Song", shown(info, R.id.title_text));
        assertEquals(radio.getString(R.string.metadata_status_online) + line + "Listeners: 12 (30 unique)" + line
                + "Peak listeners: 40" + line + "Maximum listeners: 100" + line + "Bitrate: 128 kbit/s", shown(info, R.id.shoutcast_text));
        assertEquals("The station on air.", shown(info, R.id.description_text));
    }

    @Test
    public void trackInfoOfABundledClipShowsItsTags() throws Exception {
        openAndLoad();
        // Stands in for the device's decoder: a clip is known by its place in the package.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset@" + offset);
        AssetFileDescriptor clip = app.getAssets().openFd("Radio100113/radio_playlist_223351_137436_100113/morning_theme.ogg");
        DataSource source = DataSource.toDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength());
        clip.close();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Studio Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Station Jingles");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
        Dialog info = trackInfo(0);
        assertEquals("Morning Theme", shown(info, R.id.title_text));
        assertEquals("Studio Band", shown(info, R.id.artist_text));
        assertEquals("Station Jingles", shown(info, R.id.album_text));
        assertEquals("2011", shown(info, R.id.year_text));
        assertNull(shown(info, R.id.shoutcast_text));
    }

    @Test
    public void trackInfoOfAnUnreachableStationShowsTheTrackAlone() throws Exception {
        openAndLoad();
        station.stop();
        Dialog info = trackInfo(2);
        assertEquals("Live Stream", shown(info, R.id.title_text));
        assertNull(shown(info, R.id.shoutcast_text));
        assertEquals("The station on air.", shown(info, R.id.description_text));
        station = StationServer.start(StationServer.PORT, new File("stubs/station"));
    }

    @Test
    public void reopenedScreenReusesTheSavedPlaylistAndShowsPlayback() {
        openAndLoad();
        tapRow(2);
        controller.pause().stop().destroy();
        runServices();
        assertTrue(handled.contains("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.SAVE"));

        handled.clear();
        openAndLoad();
        assertTrue(handled.contains("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.LOAD"));
        assertTrue(!handled.contains("com.mivorio.dev137436.app223351.Radio100113.PlaylistManager.action.EXPAND"));
        assertEquals(5, radio.getListView().getAdapter().getCount());
        assertEquals("Live Stream", text(R.id.track_title));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
    }
}
