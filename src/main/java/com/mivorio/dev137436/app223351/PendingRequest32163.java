package com.mivorio.dev137436.app223351;

/**
 * The type of Radio32163's pendingRequest field, which nothing sets or reads.
 */
final class PendingRequest32163 {
}
