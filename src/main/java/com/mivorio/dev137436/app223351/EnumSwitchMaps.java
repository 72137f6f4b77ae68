/*
 * Holds lookup tables that turn an enum constant's ordinal into a small case number starting at 1,
 * one table each for the playlist status, playback state and repeat mode enums. Each table is
 * sized from values() of its enum, so ordinals outside the listed cases stay 0. Every assignment
 * sits in its own try block that swallows NoSuchFieldError, so a missing constant leaves its slot
 * at 0 while the remaining slots are still filled.
 */
package com.mivorio.dev137436.app223351;

final class EnumSwitchMaps
{

    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING maps to 1, ERROR_LOADING to 2,
     * ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev137436$app223351$PlaylistError = new int[PlaylistStatus.values().length];
    /**
     * Indexed by PlaybackState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int[] $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState;
    /**
     * Indexed by RepeatMode ordinal: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode;

    static 
    {
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // These two arrays are created here rather than at their declarations, so they must exist
        // before their own try blocks write into them.
        $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app223351$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
