package com.mivorio.dev137436.app223351;

import android.os.Environment;

/**
 * The cached files live on external storage, so the file cache works only while it is mounted.
 */
final class FileCache {

    static boolean isEnabled() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
