/*
 * Builds MainActivity once per test and checks its bottom bar of three tabs. Tabs are switched
 * both by taps and through NavigationTabManager, and the test checks which fragment the tab host
 * shows. Tab colours, icons and the count badges are checked against the NavigationTab constants.
 * Tab C's web page is checked for visibility around its load-progress threshold and for its
 * teardown on destroy.
 */
package com.galmeto.children.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.internet.http.ServerConfig;
import com.galmeto.children.main.MainActivity;
import com.galmeto.children.navigation.a.AFragment;
import com.galmeto.children.navigation.b.BFragment;
import com.galmeto.children.navigation.c.CFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: bottom bar, the three tabs' fragments, badges and tab C's web page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Order matters: a tab's index here selects its ICONS row and is the number that
     * assertOnlyChecked takes.
     */
    private static final int[] TABS = {R.id.taba, R.id.tabb, R.id.tabc};
    /**
     * Each row is {selected, unselected}, matching index 0 for the checked tab.
     */
    private static final int[][] ICONS = {
            {R.mipmap.kk_tab_a_selected, R.mipmap.kk_tab_a_unselected},
            {R.mipmap.kk_tab_b_selected, R.mipmap.kk_tab_b_unselected},
            {R.mipmap.kk_tab_c_selected, R.mipmap.kk_tab_c_unselected}};

    /**
     * Kept so that the tab C test can drive pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View bar;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bar = activity.findViewById(R.id.tab_layout);
    }

    @Test
    public void opensOnTabA() {
        assertOnlyChecked(0);
        AFragment a = (AFragment) shown();
        GridView grid = a.getView().findViewById(R.id.world_gridview);
        // Tab A's grid has seven entries, one per category.
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("navigation_tab_a", activity.getNavigationTabManager().getCurrentTabTag());
    }

    @Test
    public void tapsAndCodeSwitchTabs() {
        tap(R.id.tabb);
        assertOnlyChecked(1);
        View b = ((BFragment) shown()).getView();
        assertEquals(activity.getString(R.string.kk_title_tab_b),
                ((TextView) b.findViewById(R.id.kk_title_text)).getText().toString());
        assertEquals(7, ((GridView) b.findViewById(R.id.world_gridview)).getAdapter().getCount());

        tap(R.id.tabc);
        assertOnlyChecked(2);
        assertTrue(shown().getView().findViewById(R.id.ad_webview) instanceof WebView);

        // Back to a tab shown before: its fragment comes back with its grid as it was.
        tap(R.id.taba);
        assertOnlyChecked(0);
        assertEquals(7, ((GridView) shown().getView().findViewById(R.id.world_gridview)).getAdapter().getCount());
        tap(R.id.tabb);
        assertEquals(7, ((GridView) shown().getView().findViewById(R.id.world_gridview)).getAdapter().getCount());

        NavigationTabManager manager = activity.getNavigationTabManager();
        // Tabs can be switched by tag as well as by tap, with the same bar state.
        manager.setCurrentTab("navigation_tab_c");
        assertOnlyChecked(2);
        assertTrue(shown() instanceof CFragment);
        assertEquals("navigation_tab_c", manager.getCurrentTabTag());

        // An unknown tag changes nothing: tab C stays checked and current.
        manager.setCurrentTab("navigation_tab_x");
        assertOnlyChecked(2);
        assertTrue(shown() instanceof CFragment);
        assertEquals("navigation_tab_c", manager.getCurrentTabTag());
    }

    @Test
    public void badgesShowCountsAndClear() {
        NavigationTabManager manager = activity.getNavigationTabManager();
        manager.setFlag("navigation_tab_b", 3);
        // Lets any queued UI work run before the badges are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < TABS.length; i++) {
            View tab = bar.findViewById(TABS[i]);
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, tab.findViewById(R.id.flag_view).getVisibility());
        }
        assertEquals("3", ((TextView) bar.findViewById(R.id.tabb).findViewById(R.id.count)).getText().toString());

        // A count of 0 hides the badge on every tab.
        manager.setAllFlag(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : TABS) {
            assertEquals(View.GONE, bar.findViewById(id).findViewById(R.id.flag_view).getVisibility());
        }
    }

    @Test
    public void tabCLoadsThePageAndShowsItFrom74Percent() {
        tap(R.id.tabc);
        CFragment c = (CFragment) shown();
        WebView web = c.getView().findViewById(R.id.ad_webview);
        View progressBar = c.getView().findViewById(R.id.progress_bar_h);
        assertEquals(ServerConfig.H5_AD_URL.value(), shadowOf(web).getLastLoadedUrl());

        // Checks progress just below the threshold (73), at it (74), and falling back below it
        // (10), so the page hides again once progress drops.
        for (int progress : new int[] {73, 74, 10}) {
            shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
            shadowOf(Looper.getMainLooper()).idle();
            boolean loaded = progress >= 74;
            assertEquals("progress " + progress, loaded ? View.VISIBLE : View.INVISIBLE, web.getVisibility());
            assertEquals("progress " + progress, loaded ? View.GONE : View.VISIBLE, progressBar.getVisibility());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The loading dialog shows exactly while progress is under 74.
            assertEquals("progress " + progress, !loaded, dialog != null && dialog.isShowing());
        }

        // Left while still loading: the page reports no more progress to the destroyed tab.
        controller.pause().stop().destroy();
        // Destroying the activity clears the chrome client, so later progress reaches no destroyed
        // fragment.
        assertNull(web.getWebChromeClient());
    }

    private void tap(int tabId) {
        assertTrue(bar.findViewById(tabId).performClick());
    }

    /** The fragment the tab host shows: the only view in real_tab_content. */
    private Fragment shown() {
        // Runs pending fragment transactions so that the lookup sees the tab just selected.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.real_tab_content);
        ViewGroup content = activity.findViewById(R.id.real_tab_content);
        // A single child proves the previous tab's view was taken out of the container and not
        // left beside the new one.
        assertEquals(1, content.getChildCount());
        assertSame(f.getView(), content.getChildAt(0));
        return f;
    }

    private void assertOnlyChecked(int checked) {
        for (int i = 0; i < TABS.length; i++) {
            View tab = bar.findViewById(TABS[i]);
            boolean on = i == checked;
            // Only the checked tab uses the checked text colour; every other tab must show the
            // unchecked colour.
            assertEquals("tab " + i, Color.parseColor(on ? NavigationTab.NAVIGATION_TAB_CHECKED_TEXT_COLOR
                    : NavigationTab.NAVIGATION_TAB_UNCHECKED_TEXT_COLOR),
                    ((TextView) tab.findViewById(R.id.label)).getCurrentTextColor());
            assertEquals("tab " + i, ICONS[i][on ? 0 : 1],
                    shadowOf(((ImageView) tab.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        }
    }
}
