package com.mivorio.dev137436.app223351;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the cache map from the app's private file FILENAME and answers with a LOADED broadcast
 * carrying it (extra AUDIO_CACHE), or ERROR. A file not written yet loads as an empty map, so
 * that the service saves to it later.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FILENAME");
        Intent broadcast = new Intent("com.mivorio.dev137436.app223351.AudioCacheLoader.broadcast.LOADED");
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(filename))) {
            broadcast.putExtra("com.mivorio.dev137436.app223351.extra.AUDIO_CACHE",
                    new AudioCacheMap((HashMap<String, CacheItem>) in.readObject()));
        } catch (FileNotFoundException e) {
            broadcast.putExtra("com.mivorio.dev137436.app223351.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException | ClassNotFoundException e) {
            broadcast.setAction("com.mivorio.dev137436.app223351.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev137436.app223351.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
