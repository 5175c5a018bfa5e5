/*
 * A bottom-bar tab built from an inflated layout holding an icon, a label and a count badge. A
 * click is passed to the registered listener with this view's id; the owner decides what to select
 * and calls setChecked, which swaps the icon and the label colour. Every icon and colour setter
 * reapplies the current checked state, so they can be called in any order, before or after
 * setChecked.
 */
package com.galmeto.children.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.children.R;

/**
 * desc 导航栏里的一个Tab: 图标, 文字和角标
 */
public class NavigationTab extends RelativeLayout {
    /**
     * Colours are kept as strings and parsed on each setChecked; Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse.
     */
    public static final String NAVIGATION_TAB_CHECKED_TEXT_COLOR = "#fe7937";
    public static final String NAVIGATION_TAB_UNCHECKED_TEXT_COLOR = "#666666";

    private ImageView mImg;
    private TextView mLabel;
    private View mFlagView;
    private TextView mCount;
    private String mTabTag;
    private boolean mChecked;
    private int mCheckedIconId;
    private int mUnCheckedIconId;
    private String mCheckedTextColor = NAVIGATION_TAB_CHECKED_TEXT_COLOR;
    private String mUnCheckedTextColor = NAVIGATION_TAB_UNCHECKED_TEXT_COLOR;
    private int mFlagCount;
    private OnNavigationCheckedListener mListener;

    public NavigationTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.kk_navigation_tab, this, true);
        mImg = (ImageView) findViewById(R.id.img);
        mLabel = (TextView) findViewById(R.id.label);
        mFlagView = findViewById(R.id.flag_view);
        mCount = (TextView) findViewById(R.id.count);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click does nothing, and the tab never checks itself.
                if (mListener != null) {
                    mListener.onNavigationChecked(NavigationTab.this, getId());
                }
            }
        });
    }

    public void setOnNavigationCheckedListener(OnNavigationCheckedListener l) {
        mListener = l;
    }

    public void setTabTag(String tag) {
        mTabTag = tag;
    }

    public String getTabTag() {
        return mTabTag;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        int iconId = checked ? mCheckedIconId : mUnCheckedIconId;
        // A zero id means no icon has been set for this state, so the image is left as it is
        // rather than cleared.
        if (iconId != 0) {
            mImg.setImageResource(iconId);
        }
        mLabel.setTextColor(Color.parseColor(checked ? mCheckedTextColor : mUnCheckedTextColor));
    }

    public void setCheckedIconId(int id) {
        mCheckedIconId = id;
        setChecked(mChecked);
    }

    public void setUnCheckedIconId(int id) {
        mUnCheckedIconId = id;
        setChecked(mChecked);
    }

    public void setCheckedTextColor(String color) {
        mCheckedTextColor = color;
        setChecked(mChecked);
    }

    public void setUnCheckedTextColor(String color) {
        mUnCheckedTextColor = color;
        setChecked(mChecked);
    }

    public void setText(int id) {
        mLabel.setText(id);
    }

    public void setText(String text) {
        mLabel.setText(text);
    }

    /**
     * 角标: 大于0时显示数量, 0时隐藏
     */
    public void setFlag(int count) {
        // The number is written even when zero or negative; only counts above zero make the badge
        // visible, e.g. setFlag(3) shows 3 while setFlag(-1) hides it.
        mFlagCount = count;
        mCount.setText(String.valueOf(count));
        mFlagView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public int getFlagCount() {
        return mFlagCount;
    }

    public interface OnNavigationCheckedListener {
        void onNavigationChecked(NavigationTab tab, int id);
    }
}
