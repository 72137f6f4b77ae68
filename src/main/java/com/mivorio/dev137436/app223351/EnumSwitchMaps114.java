/*
 * Fills three ordinal-indexed int tables during class initialization, giving each listed constant
 * of PlaylistStatus, PlaybackState and RepeatMode a case number from 1 upward. A switch looks up
 * its value's ordinal here and branches on the number, so reordering an enum changes only the
 * table contents, not the case labels.
 */
package com.mivorio.dev137436.app223351;

// Ordinal lookup tables used by switches over these enums.
final class EnumSwitchMaps114 {

    /**
     * Indexed by PlaylistStatus ordinals; any status without an entry below keeps 0, the default
     * that no case uses.
     */
    static final int[] $SwitchMap$com$mivorio$dev137436$app223351$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode;

    static {
        // A separate try for each entry means a missing constant costs only its own slot, which
        // stays 0, rather than failing the whole table.
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }
        // Sized from values().length, so every PlaybackState ordinal has a slot; for example, if
        // Paused had ordinal 3, slot 3 would hold 4.
        $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError ignored) {
        }
        // The three tables are independent and none reads another, so the order in which they are
        // built does not matter.
        $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }
    }
}
