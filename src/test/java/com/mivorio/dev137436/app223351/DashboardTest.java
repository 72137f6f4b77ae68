/*
 * Robolectric tests of Dashboard_000's list screen. Each row shows its title from
 * activity_000_titles, and tapping it starts the activity named in the class-names array. Icons
 * end up loaded into the rows. The options menu has share and about items, and the share history
 * carries a plain-text send intent that mentions the app name.
 */
package com.mivorio.dev137436.app223351;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * setup() runs the activity through its start-up lifecycle, so the list and adapter exist
     * before any test.
     */
    private final Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();

    @Test
    public void listsEachRowAndOpensItsClassOnTap() {
        String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
        String[] classes = dashboard.getClassNamesArray(dashboard);
        ListView list = dashboard.getListView();
        assertEquals(titles.length, list.getAdapter().getCount());
        // Class names must be distinct, so each row opens a different activity.
        assertEquals(classes.length, new HashSet<>(Arrays.asList(classes)).size());
        for (int row = 0; row < titles.length; ++row) {
            TextView view = (TextView) list.getAdapter().getView(row, null, list);
            assertEquals(titles[row], view.getText().toString());
            shadowOf(list).performItemClick(row);
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            // Class names are relative to the package: the started component is the package name,
            // a dot, and the entry.
            assertEquals(dashboard.getPackageName() + "." + classes[row], started.getComponent().getClassName());
        }
    }

    @Test
    public void iconsAreLoadedForEachRow() throws Exception {
        ListView list = dashboard.getListView();
        SectionAdapter adapter = (SectionAdapter) list.getAdapter();
        // Icons arrive while the test thread waits, so it polls up to 1000 times, 20 ms apart (20
        // s at most), for the last row's icon.
        for (int tries = 0; tries < 1000 && !adapter.hasIcon(adapter.getCount() - 1); ++tries) {
            Thread.sleep(20);
        }
        TextView view = (TextView) adapter.getView(0, null, list);
        // Index 0 is the left compound drawable, where the row's icon is expected.
        assertNotNull(view.getCompoundDrawables()[0]);
    }

    @Test
    public void shareItemCarriesTheShareIntent() throws Exception {
        MenuBuilder menu = new MenuBuilder(dashboard);
        dashboard.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.share));
        assertNotNull(menu.findItem(R.id.about));
        // ActivityChooserModel's get and getIntent are not public, so reflection reads the intent
        // kept for share_history.xml.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, dashboard, "share_history.xml"));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(dashboard.getString(R.string.app_name)));
    }
}
