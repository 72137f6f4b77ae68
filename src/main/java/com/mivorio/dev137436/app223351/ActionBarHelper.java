package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up the Sherlock action bar of a screen and handles the items of default_options_menu.
 */
public class ActionBarHelper {
    public static int resolveThemeResId(Context context) {
        return R.style.AppTheme;
    }

    public static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean showHomeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    public static void applyTheme(Activity activity, ActionBar actionBar, int themeResId) {
        activity.setTheme(themeResId);
    }

    public static void setBackground(ActionBar actionBar, int themeResId) {
    }

    /**
     * Home goes back to the dashboard and About shows dialog 0; other items are left to the caller.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.startActivityWithIntent(activity, Dashboard_000.createIntent(activity));
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }
}
