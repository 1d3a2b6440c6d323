/*
 * Loads a post's comments page by page and shows them in a ListView nested in the hosting
 * DynamicDetailsActivity's scrolling content. bindViews puts the adapter over mDatas, and
 * onViewCreated requests the first page. Each page that arrives with a list is appended to mDatas,
 * advances mCurrentPage and records the server total. After every load, footer or local addition,
 * the list is resized to the sum of its rows and that height is passed to the activity. Callers
 * can fetch further pages with loadComments, compare getTotalComments with getCurrentLoadSize, end
 * the list with setFooter or insert a posted comment with addComment; tapping a row hands that
 * comment to the activity.
 */
package com.drabenor.xyzx.ui.square;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Comment;
import com.drabenor.xyzx.bean.CurrentPage;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 动态详情的评论页：分页加载评论（参数 shareId），点击一条评论即回复它
 */
public class ComentFragment extends BaseFragment implements CommentAdapter.OnItemClickListener {
    /**
     * Sent as pageSize: with a total of 20, pages 1, 2 and 3 bring 8, 8 and 4 rows.
     */
    private static final int PAGE_SIZE = 8;
    private ListView mCommentList;
    private TextView mTextEmpty;
    /**
     * The same list object is given to CommentAdapter, so rows appended here show after
     * notifyDataSetChanged; being final keeps that link intact.
     */
    private final ArrayList<Comment> mDatas = new ArrayList<>();
    private CommentAdapter mAdapter;
    /**
     * 1-based page sent as current; it only moves forward after a page arrives with a list, so a
     * failed or empty response makes the next call ask for the same page.
     */
    private int mCurrentPage = 1;
    /**
     * Server total from the latest page, plus one for each comment added locally.
     */
    private int mTotal;
    /**
     * Keeps setFooter from adding a second footer view.
     */
    private boolean mHasFooter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    protected void bindViews(View view) {
        mCommentList = view.findViewById(R.id.comment_recylerview);
        mTextEmpty = view.findViewById(R.id.no_content);
        mAdapter = new CommentAdapter(getActivity(), mDatas);
        mAdapter.setListener(this);
        mCommentList.setAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested once the views exist, because the callbacks write to
        // mTextEmpty and mCommentList.
        loadComments();
    }

    public void loadComments() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", getUuid());
        // Without arguments the shareId parameter is still sent, as an empty string.
        params.put("shareId", getArguments() == null ? "" : getArguments().getString("shareId"));
        params.put("current", String.valueOf(mCurrentPage));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        OkHttpUtils.get()
                .params(params)
                .url("http://app.backend.example/carwalk/comment/list")
                .tag(this)
                .build()
                .execute(new BaseCallBack<Result<CurrentPage<Comment>>>() {
                    @Override
                    public Result<CurrentPage<Comment>> parseNetworkResponse(Response response, int id) throws Exception {
                        // The TypeToken keeps the full generic type, so Gson builds Result,
                        // CurrentPage and Comment objects rather than plain maps.
                        return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<CurrentPage<Comment>>>() {
                        }.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The request can finish after the fragment is detached; views and
                        // getString must not be used then.
                        if (!isAdded()) {
                            return;
                        }
                        // Nothing is appended on failure; the empty text still appears if no
                        // comment has been loaded yet.
                        showEmptyOrList();
                    }

                    @Override
                    public void onResponse(Result<CurrentPage<Comment>> response, int id) {
                        if (!isAdded()) {
                            return;
                        }
                        // A response missing any of these levels leaves page, total and rows
                        // unchanged.
                        if (response != null && response.getData() != null && response.getData().getList() != null) {
                            // After page 1 arrives this becomes 2, which the next loadComments
                            // sends.
                            mCurrentPage++;
                            mTotal = response.getData().getTotal();
                            mDatas.addAll(response.getData().getList());
                            mAdapter.notifyDataSetChanged();
                        }
                        showEmptyOrList();
                    }
                });
    }

    private void showEmptyOrList() {
        if (mDatas.isEmpty()) {
            mTextEmpty.setVisibility(View.VISIBLE);
            mTextEmpty.setText(getString(R.string.no_comment));
        } else {
            mTextEmpty.setVisibility(View.GONE);
        }
        // Refitted every time, because the number of rows may have changed.
        fitListHeight();
    }

    /**
     * The list sits in the detail's ScrollView: its height is the sum of its rows.
     */
    private void fitListHeight() {
        // After addFooterView the ListView wraps its adapter, so this count includes the footer
        // row.
        ListAdapter adapter = mCommentList.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh without a recycled view and measured with unspecified specs
            // (0 is UNSPECIFIED), giving its natural height.
            View item = adapter.getView(i, null, mCommentList);
            if (item != null) {
                item.measure(0, 0);
                height += item.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = mCommentList.getLayoutParams();
        // Dividers only go between rows: 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 =
        // 304; Math.max keeps an empty list at 0 instead of subtracting a divider.
        params.height = height + mCommentList.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        mCommentList.setLayoutParams(params);
        ((DynamicDetailsActivity) getActivity()).setLayoutParams(params.height);
    }

    /**
     * Server total plus local additions; subtracting getCurrentLoadSize gives the rows not yet
     * loaded.
     */
    public int getTotalComments() {
        return mTotal;
    }

    /**
     * Rows actually held, both fetched and added locally.
     */
    public int getCurrentLoadSize() {
        return mDatas.size();
    }

    public boolean hasFooter() {
        return mHasFooter;
    }

    /**
     * Marks the end of the comments with a "no more" line below the list.
     */
    public void setFooter() {
        // Returns when the footer exists or the fragment is detached, since getContext and
        // getString need an attached fragment.
        if (mHasFooter || !isAdded()) {
            return;
        }
        TextView footer = new TextView(getContext());
        // Padding is in raw pixels, not dp.
        footer.setPadding(0, 45, 0, 40);
        footer.setText(getString(R.string.no_more_items));
        mCommentList.addFooterView(footer);
        mHasFooter = true;
        // The adapter now counts the footer, so the height is fitted again to include it.
        fitListHeight();
    }

    /**
     * Appends without reloading; mTotal grows too, so the total and the loaded count stay
     * comparable.
     */
    public void addComment(Comment comment) {
        mDatas.add(comment);
        mTotal++;
        mAdapter.notifyDataSetChanged();
        // Hides the empty text if this is the first comment and resizes the list.
        showEmptyOrList();
    }

    /**
     * A tapped comment becomes the one the activity replies to.
     */
    @Override
    public void onItemClickInCommentAdapter(Comment comment) {
        ((DynamicDetailsActivity) getActivity()).setCommentInfo(comment);
    }
}
