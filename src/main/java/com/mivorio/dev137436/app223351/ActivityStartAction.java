/*
 * Packs a screen and the intent it should start into a Runnable, so that ActivityTracker.perform
 * decides when the start happens.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.content.Intent;

/**
 * The deferred start of a screen that ActivityTracker.perform runs.
 */
final class ActivityStartAction implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityStartAction(Activity activity, Intent intent) {
        super();
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Starting from the stored activity as context means the intent needs no
        // FLAG_ACTIVITY_NEW_TASK.
        this.activity.startActivity(this.intent);
    }
}
