package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;

/**
 * The slot of a screen's cache-sync task (CacheSyncTask113 for Radio100113), cancelled when the
 * screen stops.
 */
public abstract class BackgroundTask extends AsyncTask {
}
