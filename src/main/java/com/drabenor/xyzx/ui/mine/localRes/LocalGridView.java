package com.drabenor.xyzx.ui.mine.localRes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of one date in the local album (layout local_grid_item): as tall as all its rows, since
 * the list around it does the scrolling.
 */
public class LocalGridView extends GridView {

    public LocalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
