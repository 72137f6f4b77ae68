package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;

/**
 * The common type of the track-info tasks, so that a screen can keep and cancel whichever runs.
 */
abstract class InfoTask<P> extends AsyncTask<P, Void, Object> {
}
