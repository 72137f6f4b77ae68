/*
 * Opens PodcastPreferences and checks that the DEFAULT_PLAY_MODE list shows Stream and reads back
 * as STREAM. It then sets DOWNLOAD and checks that the summary, the static reader and a newly
 * built preferences screen all report Download after the first screen is destroyed.
 */
package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
    @Test
    public void showsStoresAndReadsBackThePlayMode() {
        ActivityController<PodcastPreferences> controller = Robolectric.buildActivity(PodcastPreferences.class).setup();
        ListPreference mode = (ListPreference) controller.get().findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Stream", mode.getSummary().toString());
        assertEquals(PlaybackType.STREAM, PodcastPreferences.getDefaultPlayMode(controller.get()));

        // The value is stored as the enum constant's name, which getDefaultPlayMode reads back as
        // PlaybackType.DOWNLOAD.
        mode.setValue(PlaybackType.DOWNLOAD.name());
        assertEquals("Download", mode.getSummary().toString());
        controller.pause().stop().destroy();

        // Read after the first screen is destroyed, so the value must come from what setValue
        // stored rather than from the live preference.
        assertEquals(PlaybackType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(controller.get()));
        ListPreference reopened = (ListPreference) Robolectric.buildActivity(PodcastPreferences.class).setup().get()
                .findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Download", reopened.getSummary().toString());
    }
}
