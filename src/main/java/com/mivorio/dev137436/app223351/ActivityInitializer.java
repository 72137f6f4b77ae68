package com.mivorio.dev137436.app223351;

import android.app.Activity;

/**
 * Called at the end of each screen's onCreate; it has nothing to set up.
 */
public class ActivityInitializer {
    public static void initialize(Activity activity) {
    }

    public static void init(Activity activity) {
        initialize(activity);
    }
}
