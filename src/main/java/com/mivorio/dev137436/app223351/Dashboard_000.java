package com.mivorio.dev137436.app223351;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * List activity for the dashboard. Each row's title comes from activity_000_titles, and the
 * activity it opens comes from activity_000_classes at the same index.
 */
public class Dashboard_000 extends SherlockListActivity implements ActivityClassList {

    // Resource ID handed to the action bar helper; -1 until it has been resolved
    int themeResId = -1;

    // The background image view
    private ImageView backgroundImage;

    // Is the layout title-only?
    private boolean titleOnlyMode = true;

    // Is the view wrapped in another view?
    private boolean __wrapView = true;

    // Is the share menu enabled?
    private boolean __shareMenuEnabled = true;

    // Adapter for array of items in the list
    private SectionAdapter adapter = null;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static ActionBarHelper2 helper = new ActionBarHelper2();

    /**
     * Create an intent to launch this activity
     * @param context Current context
     * @return Intent
     */
    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, Dashboard_000.class);
        // If this activity is already in the task, the activities above it are finished and that
        // instance is reused instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    public int getClassNamesArrayResId() {
        return R.array.activity_000_classes;
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the framework handles Back, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_000_layout);

        // If the API level is not Honeycomb or above, override the default animation
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        // Configure the action bar
        final com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (titleOnlyMode) {
                ActionBarHelper.setDisplayOptions(actionBar, true, false);
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
                actionBar.setHomeButtonEnabled(false);
            } else {
                // Resolved only once. Outside title-only mode, onStart passes this value to
                // setBackground, so it must be set here first.
                if (themeResId == -1) {
                    themeResId = ActionBarHelper.resolveThemeResId(this);
                }
                ActionBarHelper.setDisplayOptions(actionBar, false, helper.isEnabledFor(this, "list"));
                ActionBarHelper.applyTheme(this, actionBar, themeResId);
            }
        }

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            boolean maxSizeUnknown;
            // Below API 14 the size always counts as unknown, so the fixed fallback below is
            // always applied.
            if (Build.VERSION.SDK_INT >= 14) {
                maxSizeUnknown = TextureSizeHelper.maxTextureWidth <= 0 || TextureSizeHelper.maxTextureHeight <= 0;
            } else {
                maxSizeUnknown = true;
            }
            if (maxSizeUnknown) {
                if (Build.VERSION.SDK_INT >= 14) {
                    // Measure the maximum texture size with a view that draws on a hardware canvas
                    final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                    if (rootView != null) {
                        // The probe view is added to the content root. It only draws after
                        // onCreate returns, so loadImage below runs before it can draw.
                        final MaxTextureSizeView canvasView = new MaxTextureSizeView(this);
                        rootView.addView(canvasView);
                    }
                } else {
                    final String message = "No access to canvas.getMaximumBitmapWidth on API " + Build.VERSION.SDK_INT + ", using 1024 x 1024";
                    // Fixed 1024 x 1024 fallback where the canvas cannot be asked for its maximum
                    // bitmap size.
                    TextureSizeHelper.maxTextureWidth = 1024;
                    TextureSizeHelper.maxTextureHeight = 1024;
                }
            } else {
                final String message = "Max texture size previously determined: " + TextureSizeHelper.maxTextureWidth + " x " + TextureSizeHelper.maxTextureHeight;
            }

            TextureSizeHelper.loadImage(backgroundImage, getResources(), R.drawable.dashboard_000_background_image);
        }

        // onResume and onDestroy call this adapter without a null check, so it must be created
        // here.
        adapter = new SectionAdapter(this);
        setListAdapter(adapter);

        if (__wrapView) {
            // The RootView element in dashboard_000_layout must be a LinearLayout, or this cast
            // throws.
            final LinearLayout rootView = (LinearLayout) findViewById(R.id.RootView);
            ActivityTracker.wrapView(this, rootView);
        }

        ActivityInitializer.initialize(this);
    }

    /**
     * Create a dialog object
     * @param id Dialog ID
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final Dialog r;
        switch (id) {
            // Dialog ID 0 is built by DialogFactory. Any other ID falls through to the framework.
            case 0:
                r = DialogFactory.create(this);
                break;
            default:
                r = super.onCreateDialog(id);
        }
        return r;
    }

    /**
     * Method called to create an options menu
     * @param menu Menu object to populate
     * @return Result of the superclass implementation
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        // Has the share menu been enabled?
        if (__shareMenuEnabled) {
            // Inflated before the default menu, so the share items come first.
            inflater.inflate(R.menu.dashboard_options_menu, menu);

            // Initialize the ShareActionProvider
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // Share history is kept under this file name.
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(ShareIntentFactory.createShareIntent(this));
                }
            }
        }
        // The default items are added whether or not sharing is enabled.
        inflater.inflate(R.menu.default_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the activity has been destroyed
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // Destroy the adapter to free any memory
        adapter.release();

        // Get rid of the background image if there is one
        if (backgroundImage != null) {
            // Both drawables are cleared so the view stops holding the background bitmap once the
            // activity is gone.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    /**
     * Method called when the user clicks an item in the list
     * @param l List view
     * @param v Item view
     * @param position Index in the list
     * @param id Item ID
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final String message = "onListItemClick: " + position;
        final String[] titleArray = getResources().getStringArray(R.array.activity_000_titles);
        final String[] classNameArray = getResources().getStringArray(R.array.activity_000_classes);
        // The titles array must have an entry for every list position, because only the class-name
        // array is bounds-checked. A row with no class name opens nothing.
        final String title = titleArray[position];
        if (position < classNameArray.length) {
            ActivityLauncher.launchActivityByName(this, classNameArray[position], title);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Action taken when an options menu item is selected
     * @param item The selected item
     * @return True if something was done, otherwise call super to handle the event
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Get the item ID
        final int itemId = item.getItemId();

        // Allow the most common actions to be handled here
        if (ActionBarHelper.handleOptionsItem(this, item)) {
            // Consumed here, so the framework never sees the item.
            return true;
        }

        // Now that the most common actions have been handled, if the code gets here, delegate to the framework
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when the activity has been paused
     */
    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
    }

    /**
     * Action taken before a dialog is about to be displayed
     * @param id Dialog ID
     * @param dialog Dialog object to modify
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Called when the activity has been resumed
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Let the adapter update itself
        adapter.refresh(this);

        ActivityTracker.onResume(this);
    }

    /**
     * Called when the activity has been started
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Action bar background image
        if (!titleOnlyMode) {
            // Uses the theme resolved in onCreate. In title-only mode it stays -1 and is never
            // used.
            ActionBarHelper.setBackground(getSupportActionBar(), themeResId);
        }
        ActivityTracker.onStart(this);
    }

    /**
     * Called when the activity has been stopped
     */
    @Override
    protected void onStop() {
        super.onStop();

        ActivityTracker.onStop(this);
    }

}
