package com.mivorio.dev137436.app223351;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the cache map it is given (extra AUDIO_CACHE) to the app's private file FILENAME and
 * answers with a SAVED or ERROR broadcast naming that file.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev137436.app223351.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev137436.app223351.extra.AUDIO_CACHE");
        String result = "SAVED";
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(filename, MODE_PRIVATE))) {
            out.writeObject(cache.items);
        } catch (IOException e) {
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.mivorio.dev137436.app223351.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev137436.app223351.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
