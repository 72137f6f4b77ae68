package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;

/**
 * The slot of Radio100122's cache-status task, cancelled when the screen stops; nothing fills it.
 */
abstract class MetadataTask100122 extends AsyncTask<Void, Void, Void> {
}
