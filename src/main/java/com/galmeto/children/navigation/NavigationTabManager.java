/*
 * Ties a NavigationTabBar to a NavigationFragmentTabHost so the bar's selected tab and the host's
 * visible fragment share one index. The constructor sets up the host with three fragment tabs,
 * configures the bar's icons, text and colours under the same tags, registers a listener that
 * forwards bar changes to the host, then selects the first tab. Between onSaveInstanceState and
 * onRestoreInstanceState, bar changes are not forwarded. Flag, text and lookup calls pass through
 * to the bar behind null checks, so they do nothing after destroy.
 */
package com.galmeto.children.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galmeto.children.R;

/**
 * desc 导航栏Manager 维护状态 和 统一UI
 */

public class NavigationTabManager {
    private final String TAG = NavigationTabManager.class.getSimpleName();
    private Context mContext;
    private NavigationFragmentTabHost mTabHost;
    private NavigationTabBar mNavigationTabBar;
    /**
     * While true, NavigationBarOnChangedListener does not switch the host.
     */
    boolean mOnSavingInstanceState = false;

    /**
     * initTab must run before setCurrentTab, because the host has no tabs until initTab adds them.
     */
    public NavigationTabManager(Context con, NavigationFragmentTabHost tabHost, NavigationTabBar navigationTabBar, String firstTab) {
        mTabHost = tabHost;
        mNavigationTabBar = navigationTabBar;
        mContext = con;
        initTab();
        this.setCurrentTab(firstTab);
    }


    private void initTab() {
        // The cast requires mContext to be a FragmentActivity; its support FragmentManager hosts
        // the fragments in R.id.real_tab_content.
        mTabHost.setup(mContext, ((FragmentActivity) mContext).getSupportFragmentManager(),
                R.id.real_tab_content);

        // Tabs are added in order a, b, c to match the bar's list, keeping host and bar indices
        // equal. If a fragment class fails to load, the exception is printed and the later addTab
        // calls in this block are skipped, while the bar below is still configured.
        try {
            addTab("navigation_tab_a", mContext.getString(R.string.kk_navigation_tab_a),
                    Class.forName("com.galmeto.children.navigation.a.AFragment"), null);
            addTab("navigation_tab_b", mContext.getString(R.string.kk_navigation_tab_b),
                    Class.forName("com.galmeto.children.navigation.b.BFragment"),null);
            addTab("navigation_tab_c", mContext.getString(R.string.kk_navigation_tab_c),
                    Class.forName("com.galmeto.children.navigation.c.CFragment"),null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mNavigationTabBar.setIconId("navigation_tab_a", R.mipmap.kk_tab_a_selected, R.mipmap.kk_tab_a_unselected);
        mNavigationTabBar.setIconId("navigation_tab_b", R.mipmap.kk_tab_b_selected, R.mipmap.kk_tab_b_unselected);
        mNavigationTabBar.setIconId("navigation_tab_c", R.mipmap.kk_tab_c_selected, R.mipmap.kk_tab_c_unselected);
        mNavigationTabBar.setText(new String[]{mContext.getString(R.string.kk_navigation_tab_a),
                mContext.getString(R.string.kk_navigation_tab_b), mContext.getString(R.string.kk_navigation_tab_c)});

        mNavigationTabBar.setTextColor(NavigationTab.NAVIGATION_TAB_CHECKED_TEXT_COLOR,

                NavigationTab.NAVIGATION_TAB_UNCHECKED_TEXT_COLOR);
        mNavigationTabBar.setOnNavigationChangeListener(mChangedListener);
    }


    /**
     * Field initializers run before the constructor body, so this is non-null when initTab
     * registers it.
     */
    private NavigationBarOnChangedListener mChangedListener = new NavigationBarOnChangedListener();

    class NavigationBarOnChangedListener implements NavigationTabBar.OnNavigationChangeListener {

        @Override
        public void onNavigationChanged(int position, boolean fromUser) {
            // Skipped while state is being saved, and when there is no host.
            if (!mOnSavingInstanceState && mTabHost != null ) {
                mTabHost.setCurrentTab(position);
            }
        }
    }


    /**
     * Throws NullPointerException with its own message before the host is dereferenced.
     */
    private void addTab(String tag, CharSequence label, Class<?> cls, Bundle bundle) {
        if (mTabHost == null) {
            throw new NullPointerException("TabHost is null,custom error");
        }
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(label), cls, bundle);
    }

    public void setFlag(String tag, int count) {
        if (mNavigationTabBar != null) {
            mNavigationTabBar.setFlag(tag, count);
        }
    }

    public void setAllFlag(int count) {
        if (mNavigationTabBar != null) {
            mNavigationTabBar.setAllFlag(count);
        }
    }

    public int getTabIndex(String tag) {
        return mNavigationTabBar!=null?mNavigationTabBar.getTabIndex(tag):-1;
    }

    public String getTabTag(int index) {
        return mNavigationTabBar!=null?mNavigationTabBar.getTabTag(index):null;
    }

    public int getCurrentTab() {
        // Falls back to 0 without a host, which getCurrentTabTag maps to the first tab's tag.
        return mTabHost != null ? mTabHost.getCurrentTab() : 0;
    }

    /**
     * An unknown tag is ignored. switchTabUI reports the change to mChangedListener, which sets the
     * same index on the host again.
     */
    public void setCurrentTab(String tag) {
        if (mTabHost != null && this.getTabIndex(tag) != -1 ) {
            mTabHost.setCurrentTab(this.getTabIndex(tag));
            if (mNavigationTabBar != null) {
                mNavigationTabBar.switchTabUI(tag);
            }
        }

    }


    public void setText(String tag, int id) {
        if (mNavigationTabBar != null) {
            mNavigationTabBar.setText(tag, id);
        }
    }

    public String getCurrentTabTag() {
        return getTabTag(getCurrentTab());
    }

    public NavigationFragmentTabHost getTabHost() {
        return mTabHost;
    }

    /**
     * The bar is not null-checked here or in showNavigationTabBar, so both must be called before
     * destroy.
     */
    public void hideNavigationTabBar() {
        mNavigationTabBar.setVisibility(View.GONE);
    }
    
    public void showNavigationTabBar() {
        mNavigationTabBar.setVisibility(View.VISIBLE);
    }

    public NavigationTabBar getNavigationTabBar() {
        return mNavigationTabBar;
    }

    /**
     * Releases the bar's tab list and drops the bar and context; the tab host reference is kept,
     * so getTabHost still returns it.
     */
    public void destroy() {
        if (mNavigationTabBar != null) {
            mNavigationTabBar.destroy();
            mNavigationTabBar = null;
        }
        mContext=null;
    }
    
    /**
     * Pair with onRestoreInstanceState so bar selections made in between do not change the host's
     * fragments.
     */
    public void onSaveInstanceState() {
        mOnSavingInstanceState = true;
    }

    public void onRestoreInstanceState() {
        mOnSavingInstanceState = false;
    }
}
