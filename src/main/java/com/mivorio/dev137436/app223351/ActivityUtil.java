package com.mivorio.dev137436.app223351;

import android.app.Activity;

/**
 * The player screens' name for ActivityInitializer.
 */
public class ActivityUtil extends ActivityInitializer {
    public static void init(Activity activity) {
        initialize(activity);
    }

    // Radio100119's name for init
    public static void setup(Activity activity) { initialize(activity); }
}
