package com.drabenor.xyzx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabenor.xyzx.bean.MessagePath;

import java.util.List;

/**
 * Lays out up to nine pictures in a grid: one picture takes two thirds of the width, four take
 * two columns, any other count three. Subclasses load each picture; a tap goes to the callback
 * with every picture view of the grid.
 */
public abstract class AbstracNineGridLayout extends ViewGroup {
    private static final int MAX = 9;
    private static final int GAP_DP = 4;
    private final SparseArray<ImageView> mImageViews = new SparseArray<>();
    private List<MessagePath> mPaths;
    private PicItemCallBack mCallBack;
    private int mColumns = 3;
    private final int mGap;

    public interface PicItemCallBack {
        void onPicItemClick(ImageView currentImageView, SparseArray<ImageView> imageViews, List<MessagePath> msgList);
    }

    public AbstracNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    protected abstract void displayImage(ImageView imageView, MessagePath path);

    public void setCallBack(PicItemCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Shows the pictures of the list (an empty list hides the grid).
     */
    public void render(List<MessagePath> paths) {
        removeAllViews();
        mImageViews.clear();
        mPaths = paths;
        int count = paths == null ? 0 : Math.min(paths.size(), MAX);
        setVisibility(count == 0 ? GONE : VISIBLE);
        mColumns = count == 1 ? 1 : count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        mCallBack.onPicItemClick(imageView, mImageViews, mPaths);
                    }
                }
            });
            mImageViews.put(i, imageView);
            addView(imageView);
            displayImage(imageView, paths.get(i));
        }
    }

    private int cellSize(int width) {
        return mColumns == 1 ? width * 2 / 3 : (width - 2 * mGap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int rows = (getChildCount() + mColumns - 1) / mColumns;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % mColumns) * (cell + mGap);
            int top = (i / mColumns) * (cell + mGap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
