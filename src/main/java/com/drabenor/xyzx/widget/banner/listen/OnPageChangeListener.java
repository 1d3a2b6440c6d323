/*
 * Callbacks ConvenientBanner forwards: raw RecyclerView scroll events, plus the page index
 * whenever the current page changes.
 */
package com.drabenor.xyzx.widget.banner.listen;

import android.support.v7.widget.RecyclerView;

public interface OnPageChangeListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onPageSelected(int index);
}
