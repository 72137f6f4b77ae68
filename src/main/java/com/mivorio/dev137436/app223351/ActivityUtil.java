/*
 * Gives the player screens init and setup, both of which end in ActivityInitializer.initialize.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;

/**
 * The player screens' name for ActivityInitializer.
 */
public class ActivityUtil extends ActivityInitializer {
    /**
     * Hides the inherited static init with the same body, so either class name leads to
     * initialize.
     */
    public static void init(Activity activity) {
        initialize(activity);
    }

    public static void setup(Activity activity) {
        init(activity);
    }
}
