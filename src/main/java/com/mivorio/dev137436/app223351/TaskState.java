package com.mivorio.dev137436.app223351;

/**
 * The state of a playlist store's or expander's background work.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
