/*
 * Static hooks that each screen calls from its lifecycle callbacks. Only the start, resume and
 * pause hooks pass anything on, handing the activity to AdNetworkManager. The create hook reaches
 * wrapView, and the other hooks return at once. The activityX, attach, setup, backPressed and
 * reset names forward to the matching onX hook, so either name may be used. navigationCount is the
 * only state, and it is shared by all screens.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * App-wide lifecycle hook of the ad layer. Starts, resumes and pauses are handed on to
 * AdNetworkManager; a screen change runs its start action at once, since no interstitial is shown.
 */
public final class ActivityTracker {
    /**
     * Counts screen changes for the whole process. Only countNavigation raises it, and nothing
     * here lowers or clears it, reset() included.
     */
    static int navigationCount;

    private ActivityTracker() {
        super();
    }

    public static void countNavigation() {
        ++ActivityTracker.navigationCount;
    }

    /**
     * Runs the action on the calling thread before returning, so the screen start has already been
     * issued once perform returns.
     */
    public static void perform(Activity activity, Runnable action) {
        action.run();
    }

    public static void wrapView(Activity activity, LinearLayout rootView) {
    }

    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        ActivityTracker.wrapView(activity, contentLayout);
    }

    public static void onRestart() {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * The start, resume and pause hooks are the only ones here whose calls reach another class.
     */
    public static void onStart(Activity activity) {
        AdNetworkManager.dispatchActivityStart(activity);
    }

    public static void onResume(Activity activity) {
        AdNetworkManager.dispatchActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        AdNetworkManager.dispatchActivityPause(activity);
    }

    public static void onStop(Activity activity) {
    }

    /**
     * Same as onStop.
     */
    public static void stopTracking(Activity activity) {
        ActivityTracker.onStop(activity);
    }

    public static void attach(Activity activity, LinearLayout contentLayout) {
        onCreate(activity, contentLayout);
    }

    public static void activityCreated(Activity activity, LinearLayout contentLayout) {
        onCreate(activity, contentLayout);
    }

    public static void activityStarted(Activity activity) {
        onStart(activity);
    }

    public static void activityResumed(Activity activity) {
        onResume(activity);
    }

    public static void activityPaused(Activity activity) {
        onPause(activity);
    }

    public static void activityStopped(Activity activity) {
        onStop(activity);
    }

    public static void activityDestroyed(Activity activity) {
        onDestroy(activity);
    }

    public static void activityRestarted() {
        onRestart();
    }

    public static void backPressed(Activity activity) {
        onBackPressed(activity);
    }

    /**
     * Forwards to onRestart, so navigationCount keeps its value.
     */
    public static void reset() {
        ActivityTracker.onRestart();
    }

    public static void setup(Activity activity, LinearLayout contentLayout) {
        onCreate(activity, contentLayout);
    }
}
