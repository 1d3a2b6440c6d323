/*
 * Pages a fixed list of fragments under tab titles. The page count comes from the title list, so
 * the fragment list needs at least as many entries. A title may carry a suffix after the TAB_TAG
 * marker, and that suffix is cut off for display.
 */
package com.drabenor.xyzx.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class HomeFragmentAdapter extends FragmentStatePagerAdapter {
    public static final String TAG = "HomeFragmentAdapter";

    private static final String TAB_TAG = "@dream@";

    private List<String> mTitles;
    private List<Fragment> fragments;

    public HomeFragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only the text before the first marker is shown; a title without the marker is shown
        // whole.
        return mTitles.get(position).split(TAB_TAG)[0];
    }
}
