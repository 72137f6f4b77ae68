/*
 * Robolectric tests of AudioService's playback over a Playlist of two assets and one stream.
 * ShadowMediaPlayer takes the place of real decoding, so each source prepares in PREPARATION ms,
 * and the tests advance the main looper's clock to move playback along. Each command goes through
 * onStartCommand after the broadcast log is cleared, so broadcasts() sees only what that command
 * caused. The tests then check the broadcast sequence and the state of the service and the
 * playlist.
 */
package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.mivorio.dev137436.app223351.";
    /**
     * This URI only serves as a data-source key for ShadowMediaPlayer; the tests match it in
     * sources and in addException.
     */
    private static final String STREAM = "http://127.0.0.1:8157/stream.ogg";
    private static final int DURATION = 3000;
    /**
     * command() idles exactly this long, so a track that was started has reached Playing by the
     * time it returns.
     */
    private static final int PREPARATION = 100;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<DataSource> sources = new ArrayList<DataSource>();
    /**
     * The stream is at index 2, the last item, so sequential play ends on it.
     */
    private final Playlist playlist = new Playlist("Radio100113/radio_playlist_223351_137436_100113", "x", Arrays.asList(
            new AudioItem("morning_theme.ogg", "Morning Theme", "", MediaDescriptor.ASSET),
            new AudioItem("evening_theme.ogg", "Evening Theme", "", MediaDescriptor.ASSET),
            new AudioItem(STREAM, "Live Stream", "", MediaDescriptor.STREAM)), -1, 0, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
    private AudioService service;

    @Before
    public void bind() {
        // Stands in for the device's decoder: every source lasts DURATION ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Records every data source the player is given, so a test can check which item was
            // opened last.
            sources.add(source);
            return new MediaInfo(DURATION, PREPARATION);
        });
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        // PLAYER_TYPE 3 is carried on to the Preparing broadcast, as playsATrack checks.
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 3);
        // Binding returns the same instance that was created, so the test drives the service
        // directly rather than through a connection.
        service = ((AudioService.AudioServiceBinder) created.onBind(start)).getService();
        assertSame(created, service);
        service.setPlaylist(playlist);
        service.updatePlaylist();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(-1, service.getPosition());
    }

    private void send(Intent intent, long millis) {
        shadowOf(app).clearBroadcastIntents();
        // Calls onStartCommand directly with the intent addressed to AudioService, then advances
        // the main looper by millis so the preparation and playing callbacks run.
        service.onStartCommand(intent.setClass(app, AudioService.class), 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void command(String action) {
        send(new Intent(action), PREPARATION);
    }

    private void play(int index) {
        send(new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", index), PREPARATION);
    }

    /** Lets the current track play to its end and the next one (if any) get prepared. */
    private void complete() {
        shadowOf(app).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + PREPARATION));
    }

    /** Plays track index to its end; returns the track that then plays. */
    private int playedAfter(int index) {
        play(index);
        complete();
        assertTrue(service.isPlaying());
        return playlist.getCurrentIndex();
    }

    /** The broadcasts sent since the last command, as action name (state or text) strings. */
    private List<String> broadcasts() {
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
            // Strips the prefix and "broadcast." from the action, then appends the first of STATE,
            // NOW_PLAYING_TEXT or ERROR_MESSAGE that is present; for example, a state broadcast
            // becomes "STATE_CHANGED Playing". POSITION_CHANGED is left out because it repeats as
            // time passes and would make the lists depend on timing.
            String name = intent.getAction().substring((P + "broadcast.").length());
            String value = intent.getStringExtra(P + "extra.STATE");
            value = value != null ? value : intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT");
            value = value != null ? value : intent.getStringExtra(P + "extra.ERROR_MESSAGE");
            if (!name.equals("POSITION_CHANGED")) {
                sent.add(value != null ? name + " " + value : name);
            }
        }
        return sent;
    }

    private int lastPosition() {
        int position = -1;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Keeps the last SEEK_POSITION seen, or -1 when no broadcast carries one.
            position = intent.getIntExtra(P + "extra.SEEK_POSITION", position);
        }
        return position;
    }

    @Test
    public void playsATrack() {
        play(1);
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Evening Theme", "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), broadcasts());
        assertEquals(3, shadowOf(app).getBroadcastIntents().get(2).getIntExtra(P + "extra.PLAYER_TYPE", 0));
        assertSame(playlist.getItem(1), service.getCurrentItem());
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("Evening Theme", service.getNowPlayingText());
        assertTrue(service.isPlaying() && service.isActive());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After 2000 ms more, the last position broadcast only has to reach 1000, while the
        // service's own position must reach 2000.
        assertTrue(lastPosition() >= 1000);
        assertTrue(service.getPosition() >= 2000);
    }

    @Test
    public void pausesResumesAndStops() {
        play(0);
        command(service.getPauseAction());
        assertEquals(Arrays.asList("STATE_CHANGED Paused"), broadcasts());
        int position = service.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The position must not move while paused, even though the clock advanced 1000 ms.
        assertEquals(position, service.getPosition());
        // Playing the same index while paused resumes it rather than restarting: only Playing is
        // broadcast, with no TRACK_CHANGED or Preparing.
        play(0);
        assertEquals(Arrays.asList("STATE_CHANGED Playing"), broadcasts());
        command(service.getStopAction());
        assertEquals(Arrays.asList("STATE_CHANGED Stopped"), broadcasts());
        assertFalse(service.isActive());
        assertEquals(-1, service.getPosition());
        assertEquals(PlaybackState.Stopped, playlist.getPlaybackState());
        command(service.getPlayAction());
        assertEquals(Arrays.asList("STATE_CHANGED Preparing", "STATE_CHANGED Playing"), broadcasts());
    }

    @Test
    public void movesToTheNextAndPreviousTracks() {
        play(0);
        command(service.getNextAction());
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Evening Theme", "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), broadcasts());
        // From index 1, previous goes to 0 and then wraps to 2, the last item; the stream is
        // therefore the last source opened.
        command(service.getPreviousAction());
        command(service.getPreviousAction());
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertEquals(DataSource.toDataSource(STREAM), sources.get(sources.size() - 1));
    }

    @Test
    public void withoutRepeatPlaysOnAndStopsAtTheEnd() {
        assertEquals(2, playedAfter(1));
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Live Stream", "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), broadcasts());
        complete();
        // At the end of the last item playback stops; the now-playing text is empty, so its
        // broadcast ends with a space.
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED ", "STATE_CHANGED Stopped"), broadcasts());
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(service.getCurrentItem());
        assertEquals("", service.getNowPlayingText());
        command(service.getPlayAction());
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void repeatingOneTrackPlaysItAgain() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        assertEquals(1, playedAfter(1));
        // Repeating the same track broadcasts no TRACK_CHANGED or text change, only a new
        // preparation.
        assertEquals(Arrays.asList("STATE_CHANGED Preparing", "STATE_CHANGED Playing"), broadcasts());
    }

    @Test
    public void repeatingAllTracksWrapsRound() {
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertEquals(0, playedAfter(2));
    }

    @Test
    public void shufflePlaysAnotherTrack() {
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        // Shuffle is set on the playlist and read back through the service, so the two share the
        // mode.
        assertNotEquals(0, playedAfter(0));
    }

    @Test
    public void reportsErrorsAndStops() {
        // Setting the stream's data source now throws, so play(2) fails at once: Stopped, then the
        // error text, with no Preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("refused"));
        play(2);
        assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Live Stream", "STATE_CHANGED Stopped", "ERROR Cannot play Live Stream: refused"), broadcasts());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaInfo info = new MediaInfo(DURATION, PREPARATION);
            // Each new source now reports error what=1, extra=-1004 at 500 ms into playback, which
            // the service reports as "Playback error 1 (-1004)".
            info.scheduleErrorAtOffset(500, 1, -1004);
            return info;
        });
        play(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        List<String> sent = broadcasts();
        assertEquals(Arrays.asList("STATE_CHANGED Stopped", "ERROR Playback error 1 (-1004)"), sent.subList(sent.size() - 2, sent.size()));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void pauseWhilePreparingHoldsTheTrackOnceReady() {
        // Idling 0 ms leaves the source still preparing when the pause arrives.
        send(new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", 2), 0);
        assertEquals(PlaybackState.Preparing, service.getState());
        command(service.getPauseAction());
        // A pause during Preparing broadcasts Paused, and once preparation ends the track is held
        // rather than started.
        assertEquals(Arrays.asList("STATE_CHANGED Paused"), broadcasts());
        assertFalse(service.isPlaying());
        play(2);
        assertEquals(Arrays.asList("STATE_CHANGED Playing"), broadcasts());
    }

    @Test
    public void playIfPausedResumesOnlyThePausedItem() {
        play(0);
        command(service.getPauseAction());
        Intent resume = new Intent(P + "audio.action.PLAY_IF_PAUSED");
        // PLAY_IF_PAUSED with an item other than the paused one does nothing: the state stays
        // Paused and nothing is broadcast.
        send(new Intent(resume).putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(1)), 0);
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(broadcasts().isEmpty());
        send(new Intent(resume).putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(0)), 0);
        assertEquals(Arrays.asList("STATE_CHANGED Playing"), broadcasts());
    }
}
