/*
 * Hosts a navigation bar of three NavigationTab views inflated from a layout, checks the selected
 * tab, unchecks the rest, and reports each selection by layout position to an
 * OnNavigationChangeListener. init tags the tabs and keeps them in mTabList, whose order drives
 * the tag-to-index lookups used by the icon, text and flag setters. Badge counts are not applied
 * directly: setFlag and setAllFlag post messages to mHandler, which updates the tabs later on the
 * handler's thread. After destroy the list is null, so lookups return -1 or null and the tag-based
 * setters do nothing.
 */
package com.galmeto.children.navigation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galmeto.children.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc 导航栏
 */

public class NavigationTabBar extends RelativeLayout implements NavigationTab.OnNavigationCheckedListener {
    private final String TAG = NavigationTabBar.class.getSimpleName();
    /**
     * A null listener means selection changes are silently dropped by invokeOnChangeListener.
     */
    private OnNavigationChangeListener onNavigationChangeListener;
    /**
     * Tabs in order a, b, c; a tab's list index is what getTabIndex returns and what
     * setText(array) uses. Null after destroy.
     */
    private List<NavigationTab> mTabList;
    private final int MESSAGE_HANDLE_FLAG = 1;
    private final int MESSAGE_HANDLE_ALL_FLAG = 2;

    public NavigationTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationTabBar(Context context) {
        super(context);
        init();
    }

    /**
     * Created in a field initializer, so it binds to the Looper of the thread constructing the
     * view; posting through it lets flag updates requested elsewhere run on that looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_HANDLE_FLAG:
                    // setFlag packs the tag into obj and the count into arg1; an unknown tag
                    // leaves every tab unchanged.
                    String tag = (String) msg.obj;
                    int count = msg.arg1;
                    NavigationTab nt = getNavigationTab(tag);
                    if (nt != null) {
                        nt.setFlag(count);
                        countFlaggedTabs();
                    }
                    break;
                case MESSAGE_HANDLE_ALL_FLAG:
                    // getChildAt(0) is the layout inflated in init, expected to be a LinearLayout
                    // holding the tabs; children that are not NavigationTab are skipped.
                    int childCount = ((LinearLayout) getChildAt(0)).getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View linear = ((LinearLayout) getChildAt(0)).getChildAt(i);
                        if (linear != null && linear instanceof NavigationTab) {
                            NavigationTab child = (NavigationTab) linear;
                            child.setFlag(msg.arg1);
                        }
                    }
                default:
                    break;

            }
        }
    };

    private void init() {
        // Inflated with a null parent, so the root's own layout params are ignored and replaced by
        // MATCH_PARENT in addView; this root becomes child 0, which the other methods cast to
        // LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.kk_navigation_tab_layout, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        NavigationTab tabA = (NavigationTab) findViewById(R.id.taba);
        NavigationTab tabB = (NavigationTab) findViewById(R.id.tabb);
        NavigationTab tabC = (NavigationTab) findViewById(R.id.tabc);
        // These tags match the tab specs NavigationTabManager adds to its host in the same order,
        // so both sides map a tag to the same index.
        tabA.setTabTag("navigation_tab_a");
        tabB.setTabTag("navigation_tab_b");
        tabC.setTabTag("navigation_tab_c");
        mTabList = new ArrayList<>();
        mTabList.add(tabA);
        mTabList.add(tabB);
        mTabList.add(tabC);
        // Tab a is checked before this bar registers as a listener on any tab.
        tabA.setChecked(true);
        for (NavigationTab navigationTab : mTabList) {
            navigationTab.setOnNavigationCheckedListener(this);
        }
    }

    /**
     * Returns the tab at the tag's list index, or null for an unknown tag or after destroy.
     */
    public NavigationTab getNavigationTab(String tag) {
        int index = getTabIndex(tag);
        if (index != -1 && mTabList != null) {
            return mTabList.get(index);
        }
        return null;
    }

    public void setFlag(String tag, int count) {

        if (mHandler != null) {
            // obtainMessage(what, arg1, arg2, obj) puts count in arg1 and tag in obj; the message
            // is handled later, so getFlagCount read right after this call may still show the old
            // value.
            mHandler.obtainMessage(MESSAGE_HANDLE_FLAG, count, 0, tag)
                    .sendToTarget();
        }

    }

    public void setAllFlag(int newCount) {
        if (mHandler != null) {
            // Like setFlag, but the handler applies newCount to every tab child of the layout.
            mHandler.obtainMessage(MESSAGE_HANDLE_ALL_FLAG, newCount, 0)
                    .sendToTarget();
        }

    }

    private void countFlaggedTabs() {

        int flaggedTabCount = 0;
        for (NavigationTab navigationTab : mTabList) {
            if (navigationTab.getFlagCount() != 0) {
                flaggedTabCount += 1;
            }
        }

    }

    /**
     * Called when any tab is checked. Walks the layout children: the one whose view id equals id
     * is reported with its child position and fromUser true, every tab is unchecked, and the
     * reporting tab is checked again last.
     */
    @Override
    public void onNavigationChecked(NavigationTab tab, int id) {

        int count = ((LinearLayout) getChildAt(0)).getChildCount();
        for (int i = 0; i < count; i++) {
            View linear = ((LinearLayout) getChildAt(0)).getChildAt(i);

            if (linear != null && linear instanceof NavigationTab) {
                NavigationTab child = (NavigationTab) linear;

                if (id == child.getId()) {
                    // i is the position among the LinearLayout's children, which
                    // NavigationTabManager passes straight to the tab host's setCurrentTab.
                    invokeOnChangeListener(i, true);
                }
                child.setChecked(false);
            }
        }
        // Must follow the loop, because the loop also unchecks tab itself.
        tab.setChecked(true);
    }

    private void invokeOnChangeListener(int i, boolean fromUser) {
        if (onNavigationChangeListener != null) {
            onNavigationChangeListener.onNavigationChanged(i, fromUser);
        }
    }

    public void setOnNavigationChangeListener(OnNavigationChangeListener l) {
        onNavigationChangeListener = l;
    }

    /**
     * Linear search by tag; for example "navigation_tab_b" gives 1. A null or unknown tag gives
     * -1, as does a destroyed bar.
     */
    public int getTabIndex(String tag) {
        if (mTabList != null) {
            for (int i = 0; i < mTabList.size(); i++) {
                if (mTabList.get(i).getTabTag().equals(tag)) {
                    return i;
                }
            }
        } else {
            return -1;
        }
        return -1;
    }

    /**
     * List.get throws IndexOutOfBoundsException for an index outside 0..2; returns null after
     * destroy.
     */
    public String getTabTag(int index) {
        return mTabList == null ? null : mTabList.get(index).getTabTag();

    }

    /**
     * checkedId and unCheckedId are resource ids handed to the tab; an unknown tag is ignored.
     */
    public void setIconId(String tag, int checkedId, int unCheckedId) {
        NavigationTab navigationTab = getNavigationTab(tag);
        if (navigationTab != null) {
            navigationTab.setCheckedIconId(checkedId);
            navigationTab.setUnCheckedIconId(unCheckedId);
        }
    }

    public void setText(String tag, int id) {
        NavigationTab nt = getNavigationTab(tag);
        if (nt != null)
            nt.setText(id);
    }

    public void setText(String tag, String text) {
        NavigationTab nt = getNavigationTab(tag);
        if (nt != null)
            nt.setText(text);
    }

    /**
     * Assigns text[i] to the i-th tab in list order a, b, c.
     */
    public void setText(String[] text) {
        if (mTabList != null && text != null) {
            int cu;
            for (cu = 0; cu < text.length; cu++) {
                if (mTabList.get(cu) != null) {
                    mTabList.get(cu).setText(text[cu]);
                }
            }
        }
    }

    public void setText(int[] text) {
        if (mTabList != null && text != null) {
            int cu;
            for (cu = 0; cu < text.length; cu++) {
                mTabList.get(cu).setText(text[cu]);
            }
        }
    }

    /**
     * The same checked and unchecked colour strings go to every tab.
     */
    public void setTextColor(String checkedId, String unCheckedId) {
        if (mTabList != null) {
            for (NavigationTab navigationTab : mTabList) {
                navigationTab.setCheckedTextColor(checkedId);
                navigationTab.setUnCheckedTextColor(unCheckedId);
            }
        }
    }

    /**
     * The tab views stay attached, but tag lookups afterwards find nothing.
     */
    public void destroy() {
        if (mTabList != null) {
            mTabList.clear();
            mTabList = null;
        }
    }

    /**
     * Programmatic selection: the tab with this tag reports its layout position with fromUser
     * false, then is checked while the rest are unchecked. An unknown tag leaves every tab
     * unchecked and reports nothing.
     */
    public void switchTabUI(String tag) {
        int count = ((LinearLayout) getChildAt(0)).getChildCount();
        for (int i = 0; i < count; i++) {
            View linear = ((LinearLayout) getChildAt(0)).getChildAt(i);
            if (linear != null && linear instanceof NavigationTab) {
                NavigationTab child = (NavigationTab) linear;
                if (child.getTabTag().equals(tag)) {
                    invokeOnChangeListener(i, false);
                    child.setChecked(true);
                } else
                    child.setChecked(false);
            }
        }
    }


    /**
     * position is the tab's index among the inner LinearLayout's children; fromUser is true from
     * onNavigationChecked and false from switchTabUI.
     */
    public interface OnNavigationChangeListener {
        void onNavigationChanged(int position, boolean fromUser);
    }
}
