package com.mivorio.dev137436.app223351;

/**
 * Why a playlist moves to its next track: a user's command, or a track that ended.
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETED
}
