/*
 * Runs playback as a service. Screens send command intents (play, pause, stop, next, previous,
 * play-if-paused) to onStartCommand, or bind through AudioServiceBinder to read state and set the
 * playlist. Commands move the shared Playlist, and playCurrent then loads its current item into
 * the one MediaPlayer, which prepares asynchronously; onPrepared, onCompletion and onError carry
 * on from there. Every state change goes through setState, which mirrors it into the playlist,
 * broadcasts it, and starts or stops the once-a-second position broadcast.
 */
package com.mivorio.dev137436.app223351;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * The player: plays the tracks of a screen's playlist with one MediaPlayer, takes its commands as
 * started-service intents and reports state, position, now-playing text, track changes and errors
 * as broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.mivorio.dev137436.app223351.audio.action.";
    private static final String BROADCAST = "com.mivorio.dev137436.app223351.broadcast.";
    private static final String EXTRA = "com.mivorio.dev137436.app223351.extra.";
    /**
     * The gap between POSITION_CHANGED broadcasts while a track plays.
     */
    private static final int POSITION_INTERVAL_MS = 1000;

    /**
     * Hands the bound service to its screen, typed.
     */
    public static class AudioServiceBinder extends ServiceBinder {
        public AudioServiceBinder(AudioService service) {
            super(service);
        }

        @Override
        public AudioService getService() {
            return (AudioService) super.getService();
        }
    }

    private final AudioServiceBinder binder = new AudioServiceBinder(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every second. setState removes it on each change and posts it only for
     * Playing, so at most one chain runs, and it ends when playback stops.
     */
    private final Runnable positionUpdater = new Runnable() {
        public void run() {
            send(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
            handler.postDelayed(this, POSITION_INTERVAL_MS);
        }
    };
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean pendingStart;
    private boolean pauseRequested;
    /**
     * Sent with every state broadcast. A command's PLAYER_TYPE extra replaces it, and the old
     * value is kept when that extra is absent.
     */
    private int playerType = 3;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, and without an action there is nothing to
        // do.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        if (action.equals(getPlayAction())) {
            play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
        } else if (action.equals(ACTION + "PLAY_IF_PAUSED")) {
            // Resumes only when paused on the very track the sender names. Any other state or
            // track is left alone.
            if (state == PlaybackState.Paused && AudioItem.isSame((AudioItem) intent.getParcelableExtra(EXTRA + "AUDIO_ITEM"), currentItem)) {
                resume();
            }
        } else if (action.equals(getPauseAction())) {
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            } else if (state == PlaybackState.Preparing) {
                // The player cannot pause before it is prepared, so the request is kept for
                // onPrepared.
                pauseRequested = true;
            }
        } else if (action.equals(getStopAction())) {
            releaseTrack();
        } else if (action.equals(getNextAction()) && playlist != null) {
            playlist.moveToNext(AdvanceReason.MANUAL);
            playCurrent();
        } else if (action.equals(getPreviousAction()) && playlist != null) {
            playlist.moveToPrevious();
            playCurrent();
        }
        // Not sticky, so the system does not restart a killed service just to hand it a null
        // intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the updater first keeps it from reading the player after release.
        handler.removeCallbacks(positionUpdater);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist in step with the player: its current index on the loaded track while
     * one is active, and its playback state.
     */
    public void updatePlaylist() {
        if (playlist == null) {
            return;
        }
        if (isActive()) {
            // indexOfUri gives -1 when the loaded track is not in this playlist, and the
            // playlist's index is then left as it is.
            int index = playlist.indexOfUri(currentItem.getUri());
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
        }
        playlist.setPlaybackState(state);
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : getSavedPlaylistMode(this);
    }

    /** The play mode a screen last chose, which the screens save under PLAYLIST_MODE; SEQUENTIAL before any choice. */
    static PlaylistMode getSavedPlaylistMode(Context context) {
        // valueOf throws IllegalArgumentException if the stored string names no PlaylistMode.
        return PlaylistMode.valueOf(context.getSharedPreferences("com.mivorio.dev137436.app223351.AudioActivity", Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    /**
     * Set when a screen binds while the service has no playlist: once the list is loaded, the
     * screen plays its first track.
     */
    public void setPendingStart(boolean pendingStart) {
        this.pendingStart = pendingStart;
    }

    public boolean isAutoStart() {
        return pendingStart;
    }

    public boolean isAutoResume() {
        return isAutoStart();
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * Whether the playing track comes from the network rather than from a bundled clip.
     */
    public boolean isStreaming() {
        // Example: a playing bundled clip gives false, and so does a paused network track.
        return isPlaying() && currentItem != null && !currentItem.isAsset();
    }

    /**
     * Whether a track is loaded: preparing, playing or paused.
     */
    public boolean isActive() {
        return state != PlaybackState.Stopped;
    }

    /**
     * The position in the current track in milliseconds, -1 while none is playing or paused.
     */
    public int getPosition() {
        // While Preparing the player has no position yet, so this reports -1, as it does when
        // Stopped.
        return state == PlaybackState.Playing || state == PlaybackState.Paused ? player.getCurrentPosition() : -1;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /**
     * Stops the track and drops the player, so that nothing holds its file.
     */
    public void releaseTrack() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Stopped is set and broadcast even when no player exists, so a STOP command always yields
        // a STATE_CHANGED broadcast.
        setState(PlaybackState.Stopped);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Acts only while still Preparing. A pause asked for during preparation leaves the track
        // ready but Paused at its start, and a later PLAY resumes it through play.
        if (state == PlaybackState.Preparing) {
            if (pauseRequested) {
                setState(PlaybackState.Paused);
            } else {
                resume();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist == null) {
            releaseTrack();
            return;
        }
        // COMPLETED tells the playlist that the track ended rather than being skipped; playCurrent
        // stops playback when no next item comes back.
        playlist.moveToNext(AdvanceReason.COMPLETED);
        playCurrent();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail("Playback error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, and the playlist does not advance.
        return true;
    }

    /**
     * Plays track index of the playlist (-1: its current one, else the first), or resumes it when
     * it is the paused track.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // Example: play(-1) with current index 2 plays track 2, and with no current index it plays
        // track 0. An index outside the playlist does nothing.
        if (index == -1) {
            index = playlist.getCurrentIndex();
        }
        if (index == -1) {
            index = 0;
        }
        // A PLAY for the paused track resumes from its position instead of preparing the track
        // again.
        if (state == PlaybackState.Paused && AudioItem.isSame(playlist.getItem(index), currentItem)) {
            resume();
        } else if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
            playCurrent();
        }
    }

    /**
     * Prepares the playlist's current item; without one (the playlist ended) playback stops.
     */
    private void playCurrent() {
        AudioItem item = playlist.getCurrentItem();
        // The comparison is made before currentItem is replaced, so the change broadcasts fire
        // only for a different track. With a null item they still fire, and the text becomes
        // empty.
        boolean changed = !AudioItem.isSame(item, currentItem);
        currentItem = item;
        if (changed) {
            send(new Intent(BROADCAST + "TRACK_CHANGED"));
            send(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
        }
        if (item == null) {
            releaseTrack();
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            // reset returns a reused player to its idle state, which setDataSource requires.
            player.reset();
        }
        try {
            if (item.isAsset()) {
                // Example: folder "clips" and uri "a.mp3" open the asset "clips/a.mp3".
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // MediaPlayer keeps its own copy of the descriptor, so it may be closed as
                    // soon as setDataSource returns.
                    fd.close();
                }
            } else {
                player.setDataSource(item.getUri());
            }
            // Cleared for each new track, so a pause requested for an earlier track does not carry
            // over.
            pauseRequested = false;
            setState(PlaybackState.Preparing);
            // Preparing is set before prepareAsync so that onPrepared, which runs later, finds it.
            player.prepareAsync();
        } catch (IOException e) {
            fail("Cannot play " + item.getTitle() + ": " + e.getMessage());
        }
    }

    private void resume() {
        // Only reached once the player is prepared: from onPrepared, or for the paused track.
        player.start();
        setState(PlaybackState.Playing);
    }

    /**
     * Stops, then reports the message; in this order, so that a screen keeps showing it.
     */
    private void fail(String message) {
        releaseTrack();
        send(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlaybackState(state);
        }
        // Each change reaches the playlist first and then the screens, and the position updater is
        // restarted or stopped last.
        send(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name()).putExtra(EXTRA + "PLAYER_TYPE", playerType));
        handler.removeCallbacks(positionUpdater);
        if (state == PlaybackState.Playing) {
            handler.post(positionUpdater);
        }
    }

    private void send(Intent intent) {
        // Every category on an intent must appear in a receiver's filter, so receivers of these
        // broadcasts have to list CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * The methods from here on are other names. The update, refresh, sync and prepare names,
     * resetState and resetPlayback call updatePlaylist. The other release, clear and reset names
     * stop the track. The auto-play, auto-resume, continue and busy names read or set
     * pendingStart.
     */
    public void update() {
        updatePlaylist();
    }

    public void setAutoPlay(boolean autoPlay) {
        setPendingStart(autoPlay);
    }

    public boolean hasTrack() {
        return isActive();
    }

    public boolean isIdle() {
        return !isActive();
    }

    public void resetPosition() {
        releaseTrack();
    }

    public void resetState() {
        updatePlaylist();
    }

    public void updateQueue() {
        updatePlaylist();
    }

    public boolean hasCurrentTrack() {
        return isActive();
    }

    public void resetPlayback() {
        updatePlaylist();
    }

    public void clearPlayback() {
        releaseTrack();
    }

    public String getPrevAction() {
        return getPreviousAction();
    }

    public String getTrackTitle() {
        return getNowPlayingText();
    }

    public boolean isProgressActive() {
        return isPlaying();
    }

    public int getCurrentPosition() {
        return getPosition();
    }

    public void refresh() {
        updatePlaylist();
    }

    public boolean isStopped() {
        return !isActive();
    }

    public void release() {
        releaseTrack();
    }

    public void prepare() {
        updatePlaylist();
    }

    public PlaybackState getPlaybackState() {
        return getState();
    }

    public boolean isProgressing() {
        return isPlaying();
    }

    public void clearQueue() {
        releaseTrack();
    }

    public void notifyPlaylistChanged() {
        updatePlaylist();
    }

    public void syncPlaylist() {
        updatePlaylist();
    }

    public void setContinuePlayback(boolean pendingStart) {
        setPendingStart(pendingStart);
    }

    public boolean isAutoPlayRequested() {
        return isAutoStart();
    }

    public PlaylistMode getPlayMode() {
        return getPlaylistMode();
    }

    /**
     * Sets the playlist's repeat mode, and does nothing without a playlist.
     */
    public void setOwnerTag(RepeatMode repeatMode) {
        setRepeatMode(repeatMode);
    }

    public void setAutoResume(boolean pendingStart) {
        setPendingStart(pendingStart);
    }

    public boolean isLoaded() {
        return isActive();
    }

    /**
     * Reads pendingStart, not the playback state.
     */
    public boolean isBusy() {
        return isAutoResume();
    }

    public void applyPlaylist() {
        updatePlaylist();
    }

    public void clearPosition() {
        releaseTrack();
    }

    public void setResumeEnabled(boolean resumeEnabled) {
        setPendingStart(resumeEnabled);
    }

    public boolean isAutoPlayForced() {
        return isAutoStart();
    }

    public boolean isAutoPlayEnabled() {
        return isAutoResume();
    }

    public void clearResumePosition() {
        releaseTrack();
    }

    /**
     * The position in milliseconds, not a percentage; -1 when no track is playing or paused.
     */
    public int getProgress() {
        return getPosition();
    }
}
