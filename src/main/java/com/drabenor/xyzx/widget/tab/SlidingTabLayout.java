/*
 * Horizontally scrolling row of text tabs for a ViewPager. setViewPager builds one TextView per
 * adapter page, titled with the page title, wires each tab's click to setCurrentItem and registers
 * a page-change listener. Both tab taps and swipes therefore end in select, which colours the
 * current tab and greys the rest.
 */
package com.drabenor.xyzx.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled by its adapter; a tap selects the page and the tab of
 * the current page is shown in the accent colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int SELECTED = Color.rgb(0x33, 0x99, 0xFF);
    private static final int UNSELECTED = Color.GRAY;
    private final LinearLayout mTabs;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the scroll bar is hidden; the row still scrolls when the tabs are wider than the
        // view.
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        // A HorizontalScrollView takes one direct child, so the tabs go into this row.
        addView(mTabs);
    }

    /**
     * The pager must already have its adapter; the page count is read once here, so a change in
     * the number of pages needs another call.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabs.removeAllViews();
        // 10dp of padding on every side, converted to pixels.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab);
        }
        // Each call adds one more listener to the pager.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Colours the tabs for the page already showing, since no page-change event fires for it.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        // Every child of mTabs is a TextView, because setViewPager adds nothing else.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? SELECTED : UNSELECTED);
        }
    }
}
