/*
 * Parameterized Robolectric tests open each player screen from the dashboard and then run its
 * services by hand. Each intent the app starts is popped in order: AudioService intents go to the
 * shared service's onStartCommand, and all others go to the screen's playlist manager through a
 * reflective onHandleIntent. The main looper is idled after each intent, so services started in
 * response are picked up in the same drain. The handled list records those actions in order so
 * tests can check what the screen asked for. Playback time moves only when play() advances the
 * looper's clock.
 */
package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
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

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import station.StationServer;

/**
 * Each player screen, opened from its dashboard row. The test does the host's part: it runs the
 * intents the screen starts services with, binds the screen to one AudioService, and lets the main
 * looper's clock run. Every screen's tracks are two bundled clips (Morning Theme, Evening Theme) and
 * the station's Live Stream; an expandable screen adds the station's playlist, which its manager
 * expands into the streams that file lists (two in radio.pls, one in radio.m3u).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * Length in milliseconds that every track reports; the repeat test advances DURATION + 10 so
     * the current track is sure to have ended.
     */
    private static final int DURATION = 60000;

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row gives the screen's class name, its bundled-clip asset folder, and how many rows
        // it lists once loaded: 5 is the three base tracks plus two from radio.pls, 4 is three
        // plus one from radio.m3u, and 3 means it is not expandable.
        return Arrays.asList(new Object[][] {
                { "Radio32161", "Radio32161/radio_playlist_223351_137436_32161", 5 },
                { "Radio32162", "Radio32162/radio_playlist_223351_137436_32162", 5 },
                { "Radio32163", "Radio32163/radio_playlist_223351_137436_32163", 3 },
                { "Radio100113", "Radio100113/radio_playlist_223351_137436_100113", 5 },
                { "Radio100114", "Radio100114/radio_playlist_223351_137436_100114", 4 },
                { "Radio100115", "Radio100115/radio_playlist_223351_137436_100115", 3 },
                { "Radio100116", "Radio100116/radio_playlist_223351_137436_100116", 5 },
                { "Radio100117", "Radio100117/radio_playlist_223351_137436_100117", 3 },
                { "Radio100118", "Radio100118/radio_playlist_223351_137436_100118", 5 },
                { "Radio100119", "Radio100119/radio_playlist_223351_137436_100119", 3 },
                { "Radio100120", "Radio100120/radio_playlist_223351_137436_100120", 5 },
                { "Radio100121", "Radio100121/radio_playlist_223351_137436_100121", 3 },
                { "Radio100122", "Radio100122/radio_playlist_223351_137436_100122", 5 },
        });
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per test; startHost binds it, so the screen and the assertions look at the same
     * player.
     */
    private final AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
    /**
     * Actions of every started-service intent that runNextService ran, in the order run; some
     * tests clear it to look only at later intents.
     */
    private final List<String> handled = new ArrayList<String>();
    private final String screen;
    private final String assetFolder;
    private final boolean expandable;
    private final String managerAction;
    private final int rows;
    private IntentService manager;
    private StationServer station;
    private ActivityController<? extends Activity> controller;
    private SherlockListActivity radio;
    private MenuBuilder menu;

    /** rows: the tracks that the screen lists once loaded; more than its three when it is expandable. */
    public PlayerScreenTest(String screen, String assetFolder, int rows) {
        this.screen = screen;
        this.assetFolder = assetFolder;
        this.rows = rows;
        // For example, rows 5 gives true and rows 3 gives false.
        this.expandable = rows > 3;
        // For Radio100114 this gives
        // "com.mivorio.dev137436.app223351.Radio100114.PlaylistManager.action.", to which tests
        // append LOAD, EXPAND or SAVE.
        this.managerAction = "com.mivorio.dev137436.app223351." + screen + ".PlaylistManager.action.";
    }

    @Before
    public void startHost() throws Exception {
        // The manager class is found by naming convention, screen + "_PlaylistManager" in the
        // test's package; it is created but never started, so its intents run only through
        // handle().
        manager = (IntentService) Robolectric.buildService(Class.forName(getClass().getPackage().getName() + "." + screen + "_PlaylistManager").asSubclass(IntentService.class)).create().get();
        // Stands in for the device's decoder: every track lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // Any bindService to AudioService now receives this instance's binder.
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
        // The row to tap is the position of the screen's class name in
        // R.array.activity_000_classes, so the order of that array decides which row opens which
        // screen.
        shadowOf(dashboard.getListView()).performItemClick(Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf(screen));
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        // Fails early if the dashboard row started some other activity.
        assertEquals(getClass().getPackage().getName() + "." + screen, opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(classOf(opened), opened).setup();
        radio = (SherlockListActivity) controller.get();
        // The test keeps its own MenuBuilder and has the screen fill it, so items can be looked
        // up, selected and have their action views read later.
        menu = new MenuBuilder(radio);
        radio.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        // Delivers work the screen posted during setup before any service intent is run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A missing activity class fails the test instead of throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Hands an intent to the playlist manager's worker, as its own thread would. */
    private void handle(Intent intent) {
        try {
            // getDeclaredMethod searches only the manager's own class, so onHandleIntent must be
            // declared there; setAccessible allows calling it when it is not public.
            Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(manager, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the next intent a service was started with; false when there is none. */
    private boolean runNextService() {
        // Pops the oldest intent still waiting from the shadow application's started-service
        // queue.
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        // The action is recorded before the intent is run, so it appears in handled even if
        // handling throws.
        handled.add(intent.getAction());
        // Matched by component class name: only AudioService goes to onStartCommand, and every
        // other started service, whatever its component, is handed to the playlist manager.
        if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
            audioService.onStartCommand(intent, 0, 1);
        } else {
            handle(intent);
        }
        // Idling lets broadcasts and callbacks from the handler run; these may start more
        // services, which the draining loop then picks up.
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private void runServices() {
        // Stops only once no started intent is left, so handling that keeps starting services
        // would never end the loop.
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
        // Moves the main looper's clock, so playback timers and track completion fire as if that
        // much time passed, and then runs whatever the screen started in response.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        runServices();
    }

    private void openAndLoad() {
        openFromDashboard();
        runServices();
    }

    @Test
    public void showsItsTracksWithTheRefreshSpinnerWhileExpanding() {
        openFromDashboard();
        if (expandable) {
            // Runs only the first started intent, LOAD, so the spinner can be checked before the
            // expansion intents run.
            runNextService();
            assertEquals(managerAction + "LOAD", handled.get(0));
            assertTrue(menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        }
        runServices();
        ListView list = radio.getListView();
        assertEquals(rows, list.getAdapter().getCount());
        // Rows 0 and 1 are the two clips in every screen, so row 2 is always the station's Live
        // Stream.
        assertEquals("Live Stream", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.row_title)).getText().toString());
        if (expandable) {
            assertTrue(handled.contains(managerAction + "EXPAND"));
            assertNull(menu.findItem(R.id.refresh).getActionView());
            // The first row after the three base tracks is the first stream taken from the
            // expanded playlist file.
            View row = list.getAdapter().getView(3, null, list);
            assertEquals("Station stream", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        } else {
            // Built at once: its manager gets nothing (the bind to AudioService is all it starts).
            assertTrue(handled.stream().noneMatch(action -> action.startsWith(managerAction)));
        }
    }

    @Test
    public void tappingATrackPlaysItWithTitleAndElapsedTime() {
        openAndLoad();
        // Row 1 is Evening Theme.
        tapRow(1);
        assertEquals(PlaybackState.Playing, audioService.getState());
        assertEquals("Evening Theme", audioService.getCurrentItem().getTitle());
        assertEquals("Evening Theme", text(R.id.track_title));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        play(2500);
        // After 2.5 s of playback the display reads "0:02", so partial seconds are not rounded up.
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
        // Starting from Morning Theme at row 0, next moves to Evening Theme and prev moves back.
        click(R.id.next);
        assertEquals("Evening Theme", audioService.getNowPlayingText());
        click(R.id.prev);
        assertEquals("Morning Theme", text(R.id.track_title));
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audioService.getState());
        // Stopping also resets the shown elapsed time.
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void repeatAndShuffleFromTheMenuAreHonouredWhenATrackEnds() {
        openAndLoad();
        select(R.id.repeat_mode_single);
        tapRow(1);
        // With single repeat, the end of track 1 replays index 1 instead of advancing.
        play(DURATION + 10);
        assertEquals(1, audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, audioService.getState());

        select(R.id.repeat_mode_all);
        tapRow(rows - 1);
        // With repeat all, the end of the last row wraps to index 0; for example, with 5 rows
        // index 4 is followed by 0.
        play(DURATION + 10);
        assertEquals(0, audioService.getPlaylist().getCurrentIndex());

        select(R.id.shuffle_mode_on);
        play(DURATION + 10);
        // With shuffle on, the track chosen after index 0 ends is expected to be a different
        // index.
        assertNotEquals(0, audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, audioService.getState());

        select(R.id.stop);
        assertEquals(PlaybackState.Stopped, audioService.getState());
        // After a stop there is no current track, so this item only shows the toast.
        select(R.id.goto_current_track);
        assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShuffleAndRepeatBoxesTurnEachModeOnAndOffAgain() {
        openAndLoad();
        tapRow(0);
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, audioService.getPlaylist().getPlaylistMode());
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, audioService.getPlaylist().getPlaylistMode());
        // The toast is checked only after the second tap, which turns shuffle off.
        assertEquals(radio.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());

        List<RepeatMode> modes = new ArrayList<RepeatMode>();
        // Three taps give ONE_TRACK, ALL_TRACKS, then OFF, so the box cycles through three modes
        // and comes back to where it started.
        for (int tap = 0; tap < 3; ++tap) {
            click(R.id.indicator_repeat_box);
            modes.add(audioService.getPlaylist().getRepeatMode());
        }
        assertEquals(Arrays.asList(RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF), modes);
    }

    @Test
    public void shuffleChosenOnTheBoxIsKeptWhenTheScreenReopensOnANewPlayer() {
        openAndLoad();
        click(R.id.indicator_shuffle_box);
        // Tears down the screen and runs any services its teardown started.
        controller.pause().stop().destroy();
        runServices();
        // A fresh AudioService is bound for the reopened screen, so SHUFFLE can only come from
        // state kept outside the first service instance.
        AudioService restarted = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), restarted.onBind(null));

        openAndLoad();
        assertEquals(PlaylistMode.SHUFFLE, restarted.getPlaylist().getPlaylistMode());
    }

    @Test
    public void refreshExpandsThePlaylistAgainWhereItIsExpandable() {
        openAndLoad();
        // Cleared so handled.get(0) below is the first intent started by the refresh.
        handled.clear();
        if (!expandable) {
            // Screens that are not expandable offer no refresh item at all.
            assertNull(menu.findItem(R.id.refresh));
            return;
        }
        radio.onOptionsItemSelected(menu.findItem(R.id.refresh));
        // The spinner is in place as soon as refresh is selected, before the EXPAND intent is run.
        assertTrue(menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        runServices();
        assertEquals(managerAction + "EXPAND", handled.get(0));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(rows, radio.getListView().getAdapter().getCount());
    }

    /** Long-presses a row and picks the context menu's item of the given group. */
    private void contextItem(int row, int group) {
        ListView list = radio.getListView();
        ContextMenuBuilder contextMenu = new ContextMenuBuilder(radio);
        // The menu info uses the row for both position and id.
        radio.onCreateContextMenu(contextMenu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
        for (int index = 0; index < contextMenu.size(); ++index) {
            // Selects every item in the group; the tests use group 4 for share and group 6 for
            // track info.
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
        // The shared text is the track title followed by its stream uri.
        assertEquals("I'm listening to Live Stream http://127.0.0.1:8157/stream.ogg", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Track info of a row: the progress dialog's fetch runs, then the info dialog shows. */
    private Dialog trackInfo(int row) throws Exception {
        contextItem(row, 6);
        // The info is fetched off the main thread against the station, so the main looper is
        // polled every 20 ms for up to 20 s of wall time until a shown dialog has a title_text
        // view.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no track info");
    }

    private static String shown(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // Returns null for a hidden view, so assertNull below means the field is not shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoOfAStreamShowsTheStationsStatus() throws Exception {
        openAndLoad();
        Dialog info = trackInfo(2);
        // Expected texts are joined with the platform line separator.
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
        AssetFileDescriptor clip = app.getAssets().openFd(assetFolder + "/morning_theme.ogg");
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
        // A bundled clip shows no station status.
        assertNull(shown(info, R.id.shoutcast_text));
    }

    @Test
    public void trackInfoOfAnUnreachableStationShowsTheTrackAlone() throws Exception {
        openAndLoad();
        // With the station stopped, the status fetch fails but the dialog still shows the track's
        // own title and description.
        station.stop();
        Dialog info = trackInfo(2);
        assertEquals("Live Stream", shown(info, R.id.title_text));
        assertNull(shown(info, R.id.shoutcast_text));
        assertEquals("The station on air.", shown(info, R.id.description_text));
        // Restarted so the @After stop finds a running server.
        station = StationServer.start(StationServer.PORT, new File("stubs/station"));
    }

    @Test
    public void reopenedScreenReusesTheSavedPlaylistAndShowsPlayback() {
        openAndLoad();
        // Row 2, the Live Stream, keeps playing while the screen is destroyed.
        tapRow(2);
        controller.pause().stop().destroy();
        runServices();
        // Only expandable screens save their playlist through the manager.
        assertEquals(expandable, handled.contains(managerAction + "SAVE"));

        handled.clear();
        openAndLoad();
        assertEquals(expandable, handled.contains(managerAction + "LOAD"));
        // The reopened screen reuses the saved playlist without expanding again, and shows the
        // playback still running in the service.
        assertTrue(!handled.contains(managerAction + "EXPAND"));
        assertEquals(rows, radio.getListView().getAdapter().getCount());
        assertEquals("Live Stream", text(R.id.track_title));
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
    }
}
