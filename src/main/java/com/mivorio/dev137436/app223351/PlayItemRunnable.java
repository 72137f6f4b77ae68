package com.mivorio.dev137436.app223351;

/**
 * Starts the station before showing dialog 2, then syncs only this item's cache entry.
 */
final class PlayItemRunnable implements Runnable {
    final Radio100121 radio;
    final AudioItem item;
    final StreamSource source;

    PlayItemRunnable(Radio100121 radio, AudioItem item, StreamSource source) {
        this.radio = radio;
        this.item = item;
        this.source = source;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.playStation(item, source);
        radio.refreshFavoriteButton();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.syncCacheItem(item.getKey());
    }
}
