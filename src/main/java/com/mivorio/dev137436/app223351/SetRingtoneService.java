package com.mivorio.dev137436.app223351;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a track (extra AUDIO_ITEM) the default sound of RINGTONE_TYPE: copies the bundled clip
 * AUDIO_FOLDER/uri, or the file on the server, to the public folder of that kind, registers the
 * copy with the media store where that takes file paths (else the file's own uri is used) and
 * sets it as the default. Answers RINGTONE_SET, or ERROR on any failure.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.mivorio.dev137436.app223351.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";
        try {
            RingtoneManager.setActualDefaultRingtoneUri(this, type, store(item, folder, type));
        } catch (Exception e) {
            // a missing clip, no storage or network, or a store or setting that refuses
            e.printStackTrace();
            result = "ERROR";
        }
        final Intent broadcast = new Intent(PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }

    // copies the track into the public folder of its kind and registers it; returns its uri
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        final String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        final File dir = Environment.getExternalStoragePublicDirectory(directory);
        dir.mkdirs();
        final File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
        try (InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
                : HttpDownloader.openConnection(item.getUri(), "audio/*", null, 30000, 60000).getInputStream();
                OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }

        final String path = file.getAbsolutePath();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path)));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        final Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        Uri uri = null;
        try {
            // the row of an earlier copy of the same file gives way to the new one
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
            uri = getContentResolver().insert(table, values);
        } catch (RuntimeException e) {
            // a media store that takes no file paths (Android 10 and later) or refuses the row
        }
        return uri != null ? uri : Uri.fromFile(file);
    }
}
