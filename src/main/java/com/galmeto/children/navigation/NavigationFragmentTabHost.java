/*
 * A FragmentTabHost with no behaviour of its own, given its own type so layouts can name it.
 */
package com.galmeto.children.navigation;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * desc 导航栏的TabHost, 切换各个导航页的Fragment
 */
public class NavigationFragmentTabHost extends FragmentTabHost {

    /**
     * This (Context, AttributeSet) constructor is the one used when the view is inflated from XML.
     */
    public NavigationFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
