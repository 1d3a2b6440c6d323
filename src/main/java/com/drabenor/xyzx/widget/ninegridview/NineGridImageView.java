/*
 * ViewGroup that lays out up to nine ImageViews in square cells with a 4dp gap. setImagesData
 * rebuilds the children from a list through the adapter, which makes each view, loads its picture
 * and handles taps. onMeasure and onLayout then size every child to one cell and place the
 * children row by row.
 */
package com.drabenor.xyzx.widget.ninegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Up to nine pictures in a grid of square cells. Style 0 (grid) puts four pictures in two
 * columns, any other style always uses three. In the detail layout a single picture takes the
 * whole width.
 */
public class NineGridImageView<T> extends ViewGroup {
    public static final int STYLE_GRID = 0;
    /**
     * Entries beyond the ninth are not shown.
     */
    private static final int MAX = 9;
    private NineGridImageViewAdapter<T> mAdapter;
    private List<T> mImgDataList;
    /**
     * Cell views keyed by their index in the data list, passed to the adapter on a tap.
     */
    private final SparseArray<ImageView> mImageViews = new SparseArray<>();
    private boolean mDetailLayout;
    private int mColumns = 3;
    /**
     * 4dp converted to pixels; with density 3 it is 12.
     */
    private final int mGap;

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setDetailLayout(boolean detailLayout) {
        mDetailLayout = detailLayout;
        requestLayout();
    }

    public void setImagesData(List<T> lists, int showStyle) {
        // Old views are removed before new ones are made, so a repeat call replaces the grid
        // rather than adding to it.
        removeAllViews();
        mImageViews.clear();
        mImgDataList = lists;
        int count = lists == null ? 0 : Math.min(lists.size(), MAX);
        setVisibility(count == 0 ? GONE : VISIBLE);
        // Example: 1 picture gives 1 column, 4 in grid style give 2, and any other count,
        // including 4 in other styles, gives 3.
        mColumns = count == 1 ? 1 : count == 4 && showStyle == STYLE_GRID ? 2 : 3;
        for (int i = 0; i < count; i++) {
            // mAdapter must be set before any non-empty list arrives.
            final ImageView imageView = mAdapter.generateImageView(getContext());
            // Copied into a final local so each click handler keeps its own index.
            final int index = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.onItemImageClick(getContext(), imageView, index, mImgDataList, mImageViews);
                }
            });
            mImageViews.put(i, imageView);
            addView(imageView);
            mAdapter.onDisplayImage(getContext(), imageView, lists.get(i), i);
        }
    }

    /**
     * Two- and three-column grids share the three-column cell size, so a 2x2 grid covers about two
     * thirds of the width. Example: width 1080, gap 12 gives (1080 - 24) / 3 = 352.
     */
    private int cellSize(int width) {
        if (mColumns == 1) {
            // A single picture takes the full width in the detail layout and two thirds otherwise,
            // for example 720 of 1080.
            return mDetailLayout ? width : width * 2 / 3;
        }
        return (width - 2 * mGap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // Division rounded up: 5 children in 3 columns need 2 rows.
        int rows = (getChildCount() + mColumns - 1) / mColumns;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Example: 2 rows of 352 with a 12 gap give 716; no children give 0.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits at column i % mColumns and row i / mColumns; with 3 columns and cells
            // of 352 plus a 12 gap, child 4 is at left 364, top 364.
            int left = (i % mColumns) * (cell + mGap);
            int top = (i / mColumns) * (cell + mGap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
