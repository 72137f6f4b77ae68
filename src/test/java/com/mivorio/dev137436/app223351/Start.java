/*
 * Resolves the app's launcher activity through the package manager, builds it under Robolectric,
 * and writes its action-bar title and each list row to standard output. It asserts nothing, so it
 * fails only when a step throws.
 */
package com.mivorio.dev137436.app223351;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The launcher's part: finds the manifest's MAIN/LAUNCHER activity, starts it, and prints what it
 * shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        // setPackage limits the query to this app, so activities of other installed packages can't
        // be picked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match; an empty result throws IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        // setClassName makes the same intent explicit, and setup() runs the lifecycle through
        // resume so the list and action bar exist before they are read.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        System.out.println("Started " + name);
        // The launcher activity must be a SherlockListActivity, or these casts throw
        // ClassCastException.
        System.out.println("Title: " + ((SherlockListActivity) activity).getSupportActionBar().getTitle());
        ListView list = ((SherlockListActivity) activity).getListView();
        for (int row = 0; row < list.getAdapter().getCount(); ++row) {
            // A null convertView makes the adapter build a fresh row view, which must be a
            // TextView.
            System.out.println("Row " + row + ": " + ((TextView) list.getAdapter().getView(row, null, list)).getText());
        }
    }
}
