/*
 * Adds pull-to-refresh and load-more to a RecyclerView by wrapping its adapter. WrapAdapter places
 * the refresh header first, then the added header views, then the caller's items, then the footer,
 * and DataObserver shifts the caller's change notices by that offset. onTouchEvent grows the
 * header by half the finger's pull and calls refresh() on a release past READY_HEIGHT;
 * onScrollStateChanged asks for more items when the list comes to rest near its end. The caller
 * ends each phase with refreshComplete, loadMoreComplete or setNoMore, which clear the flags that
 * block new requests.
 */
package com.drabenor.xyzx.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * RecyclerView with pull-to-refresh (a header above the items) and load-more (a footer below
 * them). The adapter given to setAdapter is wrapped: position 0 is the refresh header, then the
 * added header views, then the items, then the footer.
 */
public class XRecyclerView extends RecyclerView {
    /**
     * View types for the added rows. Header views count down from TYPE_HEADER: the header at
     * wrapped position p gets TYPE_HEADER - (p - 1), so position 1 is -200 and position 2 is -201.
     */
    private static final int TYPE_REFRESH = -100;
    private static final int TYPE_FOOTER = -101;
    private static final int TYPE_HEADER = -200;

    private final ArrowRefreshHeader mRefreshHeader;
    private final LoadingMoreFooter mFootView;
    private final List<View> mHeaderViews = new ArrayList<>();
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    /**
     * True from an onLoadMore request until loadMoreComplete or setNoMore; while set, no further
     * request is made.
     */
    private boolean isLoadingData;
    /**
     * Set by setNoMore(true) and cleared by refreshComplete; while set, load-more is never asked
     * for.
     */
    private boolean isNoMore;
    /**
     * How many rows before the last one the last visible row may be and still trigger load-more.
     */
    private int limitNumberToCallLoadMore = 1;
    /**
     * Last raw Y of the pointer; -1 means unknown, so the next event supplies its own Y.
     */
    private float mLastY = -1;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
    }

    /**
     * Both headers use one plain ProgressBar, whatever style is asked for.
     */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.mArrow.setImageResource(resId);
    }

    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return mRefreshHeader;
    }

    public LoadingMoreFooter getDefaultFootView() {
        return mFootView;
    }

    public void setLimitNumberToCallLoadMore(int limit) {
        limitNumberToCallLoadMore = limit;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * Header views sit between the refresh header and the items; every item position shifts, hence
     * the full refresh of the wrapper.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void removeAllHeaderView() {
        mHeaderViews.clear();
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the refreshing header and asks the listener for fresh data.
     */
    public void refresh() {
        // Ignored while a refresh is running, so repeated calls do not ask the listener twice.
        if (pullRefreshEnabled && mLoadingListener != null && !mRefreshHeader.refreshing) {
            // The header opens to READY_HEIGHT with its progress bar before the listener is
            // called.
            mRefreshHeader.setState(true);
            mLoadingListener.onRefresh();
        }
    }

    /**
     * Ends a refresh; loading more is possible again.
     */
    public void refreshComplete() {
        mRefreshHeader.setState(false);
        // Fresh data may have more pages, so the no-more state is lifted.
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    /**
     * True shows the no-more footer and stops load-more until the next refresh.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(noMore ? LoadingMoreFooter.STATE_NO_MORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public void destroy() {
        // With no listener, every trigger of refresh and load-more is skipped.
        mLoadingListener = null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The caller's adapter is reached only through the wrapper, which shifts its positions by
        // offset().
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        // Registered on the inner adapter so its notify calls reach the wrapper; adapter must not
        // be null.
        adapter.registerAdapterDataObserver(new DataObserver());
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more is requested only at rest, with a listener set, and while no load, no-more
        // state or refresh is under way.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || isNoMore
                || mRefreshHeader.refreshing || mWrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int last;
        // GridLayoutManager extends LinearLayoutManager and is handled here; any other manager
        // never triggers load-more.
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            return;
        }
        int count = mWrapAdapter.getItemCount();
        // Example: refresh header, 20 items and footer make count 22; with limit 1, last must
        // reach 20, the final item. count > childCount means there are more rows than are laid
        // out, so a short list never loads more.
        if (layoutManager.getChildCount() > 0 && last >= count - 1 - limitNumberToCallLoadMore
                && count > layoutManager.getChildCount()) {
            isLoadingData = true;
            // The footer switches to its loading state before the listener is called.
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // First event after a reset: take its own Y so dy starts at zero.
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                // The header grows only when it is attached at the top, that is when the list is
                // scrolled to its start, and either the finger moves down or the header is already
                // open, so pushing up can close it again.
                if (pullRefreshEnabled && mLoadingListener != null && !mRefreshHeader.refreshing
                        && mRefreshHeader.getParent() != null && mRefreshHeader.getTop() >= 0
                        && (dy > 0 || mRefreshHeader.visibleHeight() > 0)) {
                    // Half the finger's travel: a 400 px pull opens the header 200 px, past
                    // READY_HEIGHT of 160.
                    mRefreshHeader.onMove(dy / 2);
                    if (mRefreshHeader.visibleHeight() > 0) {
                        // While the header is open, the move is not passed on, so the list does
                        // not scroll its content too.
                        return false;
                    }
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the gesture: the header either
                // starts a refresh or collapses.
                mLastY = -1;
                if (mRefreshHeader.releaseAction()) {
                    refresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Inner positions are shifted past the refresh header and header views: with 2 header
            // views, offset is 3, so inner position 0 is wrapped position 3.
            mWrapAdapter.notifyItemRangeChanged(positionStart + mWrapAdapter.offset(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + mWrapAdapter.offset(), itemCount);
            // The footer is rebound as well, because its visibility depends on whether the inner
            // list is empty.
            mWrapAdapter.notifyItemChanged(mWrapAdapter.getItemCount() - 1);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + mWrapAdapter.offset(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are not translated position by position; a full refresh covers them.
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Items of the wrapped adapter start after the refresh header and the header views.
         */
        int offset() {
            return 1 + mHeaderViews.size();
        }

        @Override
        public int getItemCount() {
            // The trailing 1 is the footer, so an empty inner adapter with no header views still
            // gives 2 rows.
            return offset() + adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH;
            } else if (position < offset()) {
                return TYPE_HEADER - (position - 1);
            } else if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Inner view types pass through unchanged, so they must not clash with the negative
            // types above.
            return adapter.getItemViewType(position - offset());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_REFRESH) {
                view = mRefreshHeader;
            } else if (viewType == TYPE_FOOTER) {
                view = mFootView;
            } else if (viewType <= TYPE_HEADER && TYPE_HEADER - viewType < mHeaderViews.size()) {
                view = mHeaderViews.get(TYPE_HEADER - viewType);
            } else {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            // A View can have only one parent, and the same header or footer instance is reused
            // for each new holder, so it is detached from its old parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new ViewHolder(view) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only inner items go to the caller's adapter, with the offset removed.
            if (position >= offset() && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - offset());
            } else if (position == getItemCount() - 1) {
                // an empty list shows no footer
                mFootView.setVisibility(adapter.getItemCount() == 0 ? GONE : VISIBLE);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // In a grid, the headers and the footer span the whole row and each item
                        // takes one span.
                        return position < offset() || position == getItemCount() - 1 ? grid.getSpanCount() : 1;
                    }
                });
            }
        }
    }

    /**
     * The refresh header: an arrow (pulling), a progress bar (refreshing), a status text and the
     * time of the last refresh.
     */
    public static class ArrowRefreshHeader extends LinearLayout {
        /**
         * Pull distance in pixels past which a release starts a refresh; also the header's open
         * height while refreshing.
         */
        private static final int READY_HEIGHT = 160;
        final ImageView mArrow;
        private final ProgressBar mProgress;
        private final TextView mStatus;
        private final TextView mTime;
        /**
         * True between setState(true) and setState(false); the outer class reads it to block pulls
         * and loads.
         */
        private boolean refreshing;

        ArrowRefreshHeader(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // Height 0 keeps the header collapsed; the height in its layout params is the visible
            // pull distance.
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            mArrow = new ImageView(context);
            mProgress = new ProgressBar(context);
            mProgress.setVisibility(GONE);
            mStatus = new TextView(context);
            mTime = new TextView(context);
            mTime.setVisibility(GONE);
            addView(mArrow);
            addView(mProgress);
            addView(mStatus);
            addView(mTime);
        }

        public void setRefreshTimeVisible(boolean visible) {
            mTime.setVisibility(visible ? VISIBLE : GONE);
        }

        int visibleHeight() {
            return getLayoutParams().height;
        }

        private void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Clamped at 0, so pushing up further leaves the header closed instead of at a
            // negative height.
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void onMove(float delta) {
            setVisibleHeight(visibleHeight() + (int) delta);
            // The arrow flips 180 degrees once past READY_HEIGHT, showing that a release will
            // refresh.
            mArrow.setRotation(visibleHeight() > READY_HEIGHT ? 180 : 0);
        }

        /**
         * On release: true when pulled far enough to refresh; the header collapses otherwise.
         */
        boolean releaseAction() {
            // While refreshing, this returns false and leaves the header open as it is.
            boolean ready = !refreshing && visibleHeight() > READY_HEIGHT;
            if (!refreshing && !ready) {
                // Short of the threshold the header snaps shut; when ready it stays open for
                // refresh() to set its height.
                setVisibleHeight(0);
            }
            return ready;
        }

        void setState(boolean refreshing) {
            this.refreshing = refreshing;
            mArrow.setVisibility(refreshing ? GONE : VISIBLE);
            mProgress.setVisibility(refreshing ? VISIBLE : GONE);
            mStatus.setText(refreshing ? "…" : "");
            if (refreshing) {
                setVisibleHeight(READY_HEIGHT);
            } else {
                setVisibleHeight(0);
                // Each end of a refresh stamps the time in the default locale's short format; it
                // shows only after setRefreshTimeVisible(true).
                mTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
            }
        }
    }

    /**
     * The footer: loading hint with a progress bar while more is loading, the no-more hint at
     * the end of the list.
     */
    public static class LoadingMoreFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NO_MORE = 2;
        private final ProgressBar mProgress;
        private final TextView mText;
        /**
         * The hints are empty until set, so by default the footer shows no text.
         */
        private String loadingHint = "";
        private String noMoreHint = "";

        LoadingMoreFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mProgress = new ProgressBar(context);
            mText = new TextView(context);
            addView(mProgress);
            addView(mText);
            // Starts in the complete state: no progress bar and empty text.
            setState(STATE_COMPLETE);
        }

        public void setLoadingHint(String hint) {
            loadingHint = hint;
        }

        public void setNoMoreHint(String hint) {
            noMoreHint = hint;
        }

        void setState(int state) {
            mProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
            // Hints are read when the state is set, so set them before the state they belong to.
            mText.setText(state == STATE_LOADING ? loadingHint : state == STATE_NO_MORE ? noMoreHint : "");
        }
    }
}
