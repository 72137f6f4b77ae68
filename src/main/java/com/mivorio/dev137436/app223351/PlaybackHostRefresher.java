/*
 * Runnable that resets and then refreshes the state of the host's radio, in that order.
 */
package com.mivorio.dev137436.app223351;

final class PlaybackHostRefresher implements Runnable {
    final PlaybackHost host;

    PlaybackHostRefresher(PlaybackHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.radio.resetState();
        host.radio.refreshState();
    }
}
