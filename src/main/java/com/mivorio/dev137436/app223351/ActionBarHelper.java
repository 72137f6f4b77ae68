/*
 * Configures a Sherlock action bar and the screen's theme, and answers the default options menu. A
 * small core of methods does the work, and many other names forward to them. Display options come
 * from setDisplayOptions, reached through setTitle(ActionBar, boolean, String) and its other
 * names. The theme id comes from resolveThemeResId and the screen title from getAppName.
 * handleOptionsItem is the one place where menu items are acted on. No method keeps state, so
 * calls may come in any order.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up the Sherlock action bar of a screen and handles the items of default_options_menu.
 */
public class ActionBarHelper {
    /**
     * Returns R.style.AppTheme whatever context is passed.
     */
    public static int resolveThemeResId(Context context) {
        return R.style.AppTheme;
    }

    /**
     * Every other name in this class forwards, in one or two steps, to resolveThemeResId,
     * setTitle, applyTheme, setBackground, getAppName or handleOptionsItem.
     */
    public static int getStyle(Context context) {
        return resolveThemeResId(context);
    }

    /**
     * A title-only bar shows no home icon; with an up arrow, home leads back to the dashboard.
     */
    public static void setDisplayOptions(ActionBar actionBar, boolean titleOnly, boolean showHomeAsUp) {
        // The two flags are set independently of each other.
        actionBar.setDisplayShowHomeEnabled(!titleOnly);
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /**
     * The up arrow is shown exactly when upTarget is non-null, and the string itself is not read.
     * ActionBarHelper2.getLabel gives such a target only for the "list" kind.
     */
    public static void setTitle(ActionBar actionBar, boolean titleOnly, String upTarget) {
        setDisplayOptions(actionBar, titleOnly, upTarget != null);
    }

    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * Activity.setTheme only affects views inflated after it, so this belongs before the screen's
     * setContentView.
     */
    public static void applyTheme(Activity activity, ActionBar actionBar, int themeResId) {
        activity.setTheme(themeResId);
    }

    public static void applyStyle(Activity activity, ActionBar actionBar, int themeResId) {
        applyTheme(activity, actionBar, themeResId);
    }

    public static void setBackground(ActionBar actionBar, int themeResId) {
    }

    public static void updateStyle(ActionBar actionBar, int themeResId) {
        setBackground(actionBar, themeResId);
    }

    /**
     * The screen's title, or the app's name where the screen has none.
     */
    public static String getAppName(Context context, int themeResId) {
        // A context that is not an Activity has no title to read, so it falls straight to the app
        // name. An Activity whose title is empty does the same.
        CharSequence title = context instanceof Activity ? ((Activity) context).getTitle() : null;
        return title != null && title.length() > 0 ? title.toString() : context.getString(R.string.app_name);
    }

    /**
     * Home goes back to the dashboard and About shows dialog 0; other items are left to the caller.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        // Returning true tells the caller's onOptionsItemSelected that the item was consumed.
        // False lets the caller go on with its own handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home icon or up arrow opens the dashboard screen through ActivityLauncher,
                // rather than finishing this screen.
                ActivityLauncher.startActivityWithIntent(activity, Dashboard_000.createIntent(activity));
                return true;
            case R.id.about:
                // showDialog(0) makes the activity build dialog 0 through its own onCreateDialog,
                // so each screen using this menu has to supply that dialog.
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }

    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        return handleOptionsItem(activity, item);
    }

    public static int getThemeIndex(Context context) {
        return getStyle(context);
    }

    public static void setup(ActionBar actionBar, boolean titleOnly, String upTarget) {
        setTitle(actionBar, titleOnly, upTarget);
    }

    public static void refreshTheme(ActionBar actionBar, int themeResId) {
        updateStyle(actionBar, themeResId);
    }

    public static int getThemeId(Context context) {
        return resolveThemeResId(context);
    }

    public static String getThemeName(Context context, int themeResId) {
        return getAppName(context, themeResId);
    }

    public static void applyBarTheme(ActionBar actionBar, int themeResId) {
        setBackground(actionBar, themeResId);
    }

    public static int getMode(Context context) {
        return resolveThemeResId(context);
    }

    public static void configure(ActionBar actionBar, boolean titleOnly, String upTarget) {
        setTitle(actionBar, titleOnly, upTarget);
    }

    public static void applyMode(Activity activity, ActionBar actionBar, int themeResId) {
        applyTheme(activity, actionBar, themeResId);
    }

    public static void updateMode(ActionBar actionBar, int themeResId) {
        setBackground(actionBar, themeResId);
    }

    /**
     * Returns the screen title from getAppName and does not touch the bar, unlike
     * setTitle(ActionBar, String).
     */
    public static String getTitle(Context context, int themeResId) {
        return getAppName(context, themeResId);
    }

    public static void setupActionBar(ActionBar actionBar, boolean titleOnly, String upTarget) {
        setTitle(actionBar, titleOnly, upTarget);
    }

    public static void updateTheme(ActionBar actionBar, int themeResId) {
        setBackground(actionBar, themeResId);
    }

    public static int getActivityTheme(Context context) {
        return resolveThemeResId(context);
    }

    public static void updateActionBar(ActionBar actionBar, int themeResId) {
        setBackground(actionBar, themeResId);
    }

    // Radio100119's names for the members above
    public static int getSectionId(Context context) {
        return resolveThemeResId(context);
    }

    /**
     * This overload sets display options only and leaves the activity's theme as it is.
     */
    public static void applyTheme(ActionBar actionBar, boolean titleOnly, String upTarget) {
        setTitle(actionBar, titleOnly, upTarget);
    }

    /**
     * This overload applies the theme to the activity, as applyTheme(Activity, ActionBar, int)
     * does.
     */
    public static void setupActionBar(Activity activity, ActionBar actionBar, int themeResId) {
        applyTheme(activity, actionBar, themeResId);
    }

    public static String getSectionTitle(Context context, int themeResId) {
        return getAppName(context, themeResId);
    }

    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        return handleOptionsItem(activity, item);
    }
}
