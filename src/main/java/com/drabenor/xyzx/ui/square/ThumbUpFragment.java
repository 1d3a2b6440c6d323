/*
 * Shows the paged list of users who liked a share, named by the shareId argument, in a ListView
 * sized to fit all its rows. onViewCreated calls reloadData, which resets paging on a first load,
 * attaches a ThumbAdatper over the shared mDatas list, and requests a page of 8. In
 * parseNetworkResponse the NO_THUMB error code becomes a main-looper message that shows either the
 * empty text or a no-more-items footer. Successful pages are appended, the total is stored, and
 * the list height is recomputed and passed to DynamicDetailsActivity.
 */
package com.drabenor.xyzx.ui.square;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.CurrentPage;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.Thumb;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class ThumbUpFragment extends BaseFragment {
    private static final String TAG = ThumbUpFragment.class.getSimpleName();
    /**
     * Checked against the response's errorCode before Gson parsing, so such a response never
     * reaches onResponse as data.
     */
    private static final int NO_THUMB = 2130;//没有点赞
    /**
     * Message codes handled by mHandler; both are only sent from parseNetworkResponse.
     */
    private static final int NO_THUMB_RESOVLED = 0x30;
    private static final int SET_FOOTER_RESOVLED = 0x40;
    private ListView mThumbList;
    private ArrayList<Thumb> mDatas = new ArrayList<>();
    private ThumbAdatper mAdapter;
    /**
     * The next page to request, counted from 1; it advances after every response that reaches
     * onResponse.
     */
    private int mCurrentPage = 1;
    private int mTotalSize = 0;
    private TextView mTextEmpty;

    /**
     * Bound to the main looper so the network parse step can request view changes by message;
     * onDestroy removes any pending messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_THUMB_RESOVLED:
                    mTextEmpty.setVisibility(View.VISIBLE);
                    // The empty text is made visible in any case, but getString needs the fragment
                    // attached, so the text is set only while added.
                    if (isAdded()) {
                        mTextEmpty.setText(getString(R.string.no_thumb_up));
                    }
                    break;
                case SET_FOOTER_RESOVLED:
                    setFooter();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    protected void bindViews(View view) {
        findView(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // reloadData uses mThumbList, so the first page is requested once the view exists.
        reloadData(true);
    }


    public int getCurrentLoadSize() {
        return mDatas.size();
    }

    public int getTotalThumbs() {
        return mTotalSize;
    }

    private void findView(View view) {
        mThumbList = view.findViewById(R.id.comment_recylerview);
        mTextEmpty = view.findViewById(R.id.no_content);
    }


    protected void reloadData(boolean isFirst) {
        // getArguments must not be null. With an empty shareId, neither uuid nor shareId is sent,
        // only the paging parameters.
        String shareId = getArguments().getString("shareId");
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(shareId)) {
            params.put("uuid", getUuid());
            params.put("shareId", shareId);
        }

        // A first load clears the rows and resets the page to 1; otherwise both are kept, so the
        // request fetches mCurrentPage and the results are appended.
        if (isFirst) {
            mDatas.clear();
            mCurrentPage = 1;
        }

        // Each call builds a new adapter, but over the same mDatas list.
        mAdapter = new ThumbAdatper(mDatas, getActivity());
        mThumbList.setAdapter(mAdapter);
        // Pages hold 8 items; after one response, a call with isFirst false sends current=2 and
        // pageSize=8.
        loadTumb(params, 8);

    }

    private void loadTumb(HashMap<String, String> params, final int pageSize) {
        // Adds the paging keys to the caller's map itself.
        params.put("current", String.valueOf(mCurrentPage));
        params.put("pageSize", String.valueOf(pageSize));


        OkHttpUtils.get()
                .params(params)
                .url("http://app.backend.example/carwalk/like/share/list")
                .tag(this)
                .build()
                .execute(new BaseCallBack<Result<CurrentPage<Thumb>>>() {


                    @Override
                    public Result<CurrentPage<Thumb>> parseNetworkResponse(Response response, int id) throws Exception {
                        if (response == null || response.body() == null) {
                            return null;
                        }
                        // The body is read once into a string and reused for both the error code
                        // check and the Gson parse.
                        final String json = response.body().string();

                        JSONObject jsonObject = new JSONObject(json);
                        int errorCode = jsonObject.getInt("errorCode");
                        if (errorCode == NO_THUMB) {
                            // If no rows are loaded yet, the empty text is shown; if earlier pages
                            // exist, the footer marks the end of the list.
                            if (mDatas.size() == 0) {
                                mHandler.sendEmptyMessage(NO_THUMB_RESOVLED);
                            } else {
                                mHandler.sendEmptyMessage(SET_FOOTER_RESOVLED);
                            }

                            return null;
                        }

                        return JsonUtils.mGson.fromJson(json, new TypeToken<Result<CurrentPage<Thumb>>>() {
                        }.getType());
                    }

                    // Errors are ignored: nothing is shown and the page counter does not advance.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }


                    @Override
                    public void onResponse(Result<CurrentPage<Thumb>> response, int id) {

                        // The counter moves on before the null checks, so a null result, such as
                        // the one returned for NO_THUMB, still advances the page.
                        mCurrentPage++;
                        if (mDatas == null || response == null || response.getData() == null ||
                                response.getData().getList() == null) {
                            return;
                        }
                        mDatas.addAll(response.getData().getList());
                        // Each page overwrites the total with the server's value; getTotalThumbs
                        // reports it.
                        mTotalSize = response.getData().getTotal();
                        mAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(mThumbList);

                    }
                });


    }


    /**
     * Adds up the measured height of every row, each built by the adapter with no recycled view,
     * plus one divider between each pair of rows. The sum becomes the ListView height, so all rows
     * show without scrolling inside it. With 3 rows of 120 px and 2 px dividers, that is 360 + 2 ×
     * 2 = 364. Once a footer is added, getAdapter returns a wrapping adapter that counts it too.
     * The cast requires this fragment to be hosted by DynamicDetailsActivity.
     */
    public int setListViewHeightBasedOnChildren(ListView listView) {
        if (!isAdded()) {
            return 0;
        }
        // 获取listview的适配器
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        Log.i(TAG, "totalHeight = " + totalHeight + ",size = " + listAdapter.getCount());
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        DynamicDetailsActivity activity = (DynamicDetailsActivity) getActivity();
        activity.setLayoutParams(params.height);
        return params.height;
    }

    /**
     * Guards setFooter, so at most one footer is ever added.
     */
    private boolean mHasFooter = false;

    public void setFooter() {
        if (mHasFooter) return;
        if (!isAdded()) return;
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(getContext());
        // Padding is given in raw pixels, not dp.
        textView.setPadding(0, 45, 0, 40);
        // The text is set only when rows exist; otherwise the footer is blank padding.
        if (mDatas != null && mDatas.size() != 0) {
            textView.setText(getString(R.string.no_more_items));
        }

        RelativeLayout.LayoutParams llTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        llTvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(textView, llTvParams);
        mThumbList.addFooterView(layout);
        // The height is recomputed so it includes the new footer.
        setListViewHeightBasedOnChildren(mThumbList);
        mHasFooter = true;
    }

    public boolean hasFooter() {
        return mHasFooter;
    }

    public ThumbAdatper getAdapter() {
        return mAdapter;
    }

    /**
     * Appends one record locally and hides the empty text; the adapter reads the same list, so
     * notifying it is enough. mTotalSize is left unchanged.
     */
    public void addComment(Thumb comment) {
        mDatas.add(comment);
        mTextEmpty.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mThumbList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps the handler from touching views after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
