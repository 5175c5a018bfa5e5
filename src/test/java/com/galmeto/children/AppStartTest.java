/*
 * Starts the app under Robolectric the way the launcher would and checks the first screen. The
 * launcher activity is found by resolving a MAIN/LAUNCHER intent for the package, built with
 * setup, and the main looper is idled so posted work finishes. Then the tab labels and the grid's
 * category names are read back from the views, printed, and compared with the string resources.
 */
package com.galmeto.children;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start under Robolectric: the application from the manifest, then its MAIN/LAUNCHER
 * activity, as Android starts them; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnTabAWithTheCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ChildrenApp);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // Taking the class from the resolved manifest entry makes the test follow whatever
        // activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The labels sit in the first child of tab_layout, one tab per child, each with a label
        // TextView.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            labels.add(((TextView) tabs.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        GridView grid = (GridView) activity.findViewById(R.id.world_gridview);
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built with getView and no recycled view, so the names come from the
            // adapter rather than from cells the grid happens to have laid out.
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.image_des_textview);
            categories.add(name.getText().toString());
        }
        System.out.println("Tabs: " + String.join(" | ", labels));
        System.out.println("Tab A: " + String.join(", ", categories));

        assertEquals(List.of(app.getString(R.string.kk_navigation_tab_a), app.getString(R.string.kk_navigation_tab_b),
                app.getString(R.string.kk_navigation_tab_c)), labels);
        assertArrayEquals(app.getResources().getStringArray(R.array.kk_category_list), categories.toArray());
    }
}
