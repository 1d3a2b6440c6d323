/*
 * Horizontal banner built from a RecyclerView with a PagerSnapHelper, so every scroll settles on
 * one whole page, plus a row of point images over its bottom centre. setPages installs an adapter
 * that inflates pages through the creator and binds them by position. When scrolling comes to
 * rest, the first fully visible page becomes current: the points are redrawn and the listener is
 * told. startTurning posts a runnable that scrolls to the next page every five seconds, wrapping
 * after the last page, until stopTurning removes it.
 */
package com.drabenor.xyzx.widget.banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenor.xyzx.widget.banner.holder.CBViewHolderCreator;
import com.drabenor.xyzx.widget.banner.holder.Holder;
import com.drabenor.xyzx.widget.banner.listen.OnPageChangeListener;

import java.util.List;

/**
 * Banner of pages that turns to the next page every few seconds while turning, with a row of
 * page points over its bottom.
 */
public class ConvenientBanner<T> extends FrameLayout {
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long TURNING_MS = 5000;
    private final RecyclerView mPager;
    private final LinearLayoutManager mLayoutManager;
    private final LinearLayout mPoints;
    private List<T> mDatas;
    private int[] mIndicatorRes;
    private OnPageChangeListener mListener;
    /**
     * Index of the page the points mark as current; only select changes it, and setPages resets it
     * to 0.
     */
    private int mCurrent;
    private boolean mTurning;
    /**
     * Reposts itself every TURNING_MS even when there is nothing to scroll, so only stopTurning
     * ends the cycle. Example: with three pages and mCurrent 2, it scrolls to (2 + 1) % 3 = 0.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (mDatas != null && mDatas.size() > 1) {
                mPager.smoothScrollToPosition((mCurrent + 1) % mDatas.size());
            }
            postDelayed(this, TURNING_MS);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new RecyclerView(context);
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mPager.setLayoutManager(mLayoutManager);
        // Snapping makes a fling stop on a page boundary rather than partway between pages.
        new PagerSnapHelper().attachToRecyclerView(mPager);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPoints = new LinearLayout(context);
        addView(mPoints, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Returns -1 when no page is fully visible; the position >= 0 check skips that
                // case.
                int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                // select runs before the state is forwarded, so the listener gets onPageSelected
                // before it hears the idle state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position >= 0 && position != mCurrent) {
                    select(position);
                }
                if (mListener != null) {
                    mListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (mListener != null) {
                    mListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    /**
     * Replaces the data and the adapter and moves the points back to page 0; the adapter reads
     * mDatas each time it is asked, not a copy.
     */
    public ConvenientBanner setPages(final CBViewHolderCreator creator, final List<T> datas) {
        mDatas = datas;
        mCurrent = 0;
        mPager.setAdapter(new RecyclerView.Adapter<Holder>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every page uses the creator's single layout, and the holder it returns is filled
                // through updateUI.
                return creator.createHolder(LayoutInflater.from(getContext()).inflate(creator.getLayoutId(), parent, false));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onBindViewHolder(Holder holder, int position) {
                holder.updateUI(mDatas.get(position));
            }

            @Override
            public int getItemCount() {
                return mDatas.size();
            }
        });
        // Points appear only once setPageIndicator has also been called; both setters redraw, so
        // either order works.
        showPoints();
        return this;
    }

    /**
     * Drawables of a point: [0] other pages, [1] the current page.
     */
    public ConvenientBanner setPageIndicator(int[] indicatorRes) {
        // The array needs at least two entries, because each point reads index 0 or 1.
        mIndicatorRes = indicatorRes;
        showPoints();
        return this;
    }

    public void setPointViewVisible(boolean visible) {
        mPoints.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * The flag stops a repeated call from queuing a second runnable, which would double the
     * turning rate.
     */
    public void startTurning() {
        if (!mTurning) {
            mTurning = true;
            postDelayed(mTurn, TURNING_MS);
        }
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurn);
    }

    private void select(int position) {
        mCurrent = position;
        showPoints();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    /**
     * Rebuilds every point from scratch: n pages give n images, and only the point at mCurrent
     * gets the selected drawable.
     */
    private void showPoints() {
        mPoints.removeAllViews();
        if (mDatas == null || mIndicatorRes == null) {
            return;
        }
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView point = new ImageView(getContext());
            // Padding is in raw pixels, so the spacing varies with screen density.
            point.setPadding(6, 6, 6, 6);
            point.setImageResource(mIndicatorRes[i == mCurrent ? 1 : 0]);
            mPoints.addView(point);
        }
    }
}
