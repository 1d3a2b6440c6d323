/*
 * Narrows the square feed to a followed-only feed. It swaps the request path, drops the header and
 * floating buttons, and uses the base class hooks to switch between a "no follows" placeholder and
 * the list.
 */
package com.drabenor.xyzx.ui.square;

import android.view.View;
import android.widget.LinearLayout;

import com.drabenor.xyzx.R;

public class FollowFragment extends DiscoveryFragment {
    
    private LinearLayout mFocusLayout;
    @Override
    protected void clearMessages() {
        super.clearMessages();
        mFocusLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmptyState() {
        mFocusLayout.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(mMessages.isEmpty() ? View.GONE : View.VISIBLE);
    }
    @Override
    protected void onNoMoreData() {
        // The placeholder is hidden before the base class sets the no-more footer.
        if(mFocusLayout.getVisibility() == View.VISIBLE ) {
            mFocusLayout.setVisibility(View.GONE);
        }
        super.onNoMoreData();
    }
    
    @Override
    protected void initData() {
        // Set before super.initData so that both refresh and load-more requests use this path.
        this.mFeedsPath = "/carwalk/share/feeds";
        super.initData();
    }
    
    @Override
    protected void initView(View view) {
        super.initView(view);
        mFocusLayout = view.findViewById(R.id.no_focus_ln);
        mRecyclerView.removeAllHeaderView();
        mFab.setVisibility(View.GONE);
        mFabPost.setVisibility(View.GONE);
    }
}
