package com.mivorio.dev137436.app223351;

import android.os.AsyncTask;

/**
 * Deletes a cached file off the main thread, then tells its DeleteCallback whether it is gone.
 */
class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    DeleteFileTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new java.io.File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
