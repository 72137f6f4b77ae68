/*
 * Runs SetRingtoneService on an ASSET AudioItem from the Radio100113 clip folder and reads the
 * last broadcast as its answer. For a clip that exists, the answer should be RINGTONE_SET, and the
 * default ringtone's content should equal the bundled clip byte for byte. For a clip that does not
 * exist, the answer should be ERROR, and no default ringtone should be set.
 */
package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String S = "com.mivorio.dev137436.app223351.SetRingtoneService.";
    private static final String FOLDER = "Radio100113/radio_playlist_223351_137436_100113";
    private final Application app = RuntimeEnvironment.getApplication();

    // what the screen sends for a bundled clip of its playlist
    private String setRingtone(String clip) {
        // The clip name is relative to FOLDER, and the service receives FOLDER separately as
        // AUDIO_FOLDER.
        AudioItem item = new AudioItem(clip, "Evening theme", "", MediaDescriptor.ASSET);
        Robolectric.buildIntentService(SetRingtoneService.class, new Intent(app, SetRingtoneService.class)
                .putExtra(S + "AUDIO_ITEM", item).putExtra(S + "AUDIO_FOLDER", FOLDER)
                .putExtra(S + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE)).handleIntent();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The service's answer is taken to be its most recent broadcast.
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    @Test
    public void bundledClipBecomesDefaultRingtone() throws IOException {
        assertEquals(S + "RINGTONE_SET", setRingtone("evening_theme.ogg"));

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (InputStream clip = app.getAssets().open(FOLDER + "/evening_theme.ogg");
                InputStream set = app.getContentResolver().openInputStream(ringtone)) {
            // Reads the ringtone back through the content resolver and compares every byte with
            // the asset, so a truncated or different copy fails.
            assertArrayEquals(clip.readAllBytes(), set.readAllBytes());
        }
    }

    @Test
    public void missingClipAnswersError() {
        assertEquals(S + "ERROR", setRingtone("missing.ogg"));
        // A failed set must leave no default ringtone in place.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
