/*
 * Shows a paged list of users, chosen by the "follow" intent extra: "followers" loads fans,
 * "follows" loads followed users and anything else loads viewers. One shared parameter map carries
 * the page number, page size and uuid, and it is rewritten before each load-more request. Each
 * response is appended to mDatas, which also backs the adapter. Paging stops once the number of
 * loaded items equals the server's total, and a failed request rolls the page counter back.
 */
package com.drabenor.xyzx.ui.square;

import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.AttentionList;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.SquareUser;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.widget.MyItemDecoration;
import com.drabenor.xyzx.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的关注和粉丝
 */

public class MyAttentionActivity extends BaseActivity {

    private XRecyclerView mFocuserRecylerV;
    /**
     * Same list instance given to the adapter, so appending here plus notifyDataSetChanged updates
     * the view; it is never cleared.
     */
    private ArrayList<SquareUser> mDatas = new ArrayList<>();
    private AttentionAdatper mAttentionadatper;
    /**
     * One-based page number; it is incremented before each load-more request and decremented again
     * on error.
     */
    private int mCurrentPage = 1;
    /**
     * Reused for every request, so uuid and pageSize set once persist while current and total are
     * overwritten.
     */
    private HashMap<String, String> map;
    private static final int PageSize = 10;
    /**
     * Stays -1 until the first successful response, then holds the server's total and is sent back
     * as "total" on later pages.
     */
    private int mServerTotal = -1;
    TextView littleTitle;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_attention;
    }


    @Override
    protected void initViews() {
        findView();
        mAttentionadatper = new AttentionAdatper(this, mDatas);
        mFocuserRecylerV.setAdapter(mAttentionadatper);
        map = new HashMap<>();
        map.put("uuid", getUuid());
        map.put("current", "" + mCurrentPage);
        map.put("pageSize", String.valueOf(PageSize));
        String follow = getIntent().getStringExtra("follow");
        // The "follows" branch sets no titles, so it keeps the text set in findView.
        if (follow.equals("followers")) {
            loadFollowers(0, map);
            littleTitle.setText(getString(R.string.my_followers));
            titleView.setText(getString(R.string.my_followers));
        } else if (follow.equals("follows")) {
            loadFollowers(1, map);
        } else {
            littleTitle.setText(getString(R.string.looked_me));
            titleView.setText(getString(R.string.looked_me));
            loadFollowers(2, map);
        }
        // Pull refresh is disabled in findView, so only onLoadMore does any work.
        mFocuserRecylerV.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                mCurrentPage++;
                map.put("current", "" + mCurrentPage);
                map.put("total", "" + mServerTotal);
                // The extra is read again on each load so later pages request the same list type
                // as the first.
                String follow = getIntent().getStringExtra("follow");
                if (follow.equals("followers")) {
                    loadFollowers(0, map);
                } else if ("follows".equals(follow)) {
                    loadFollowers(1, map);
                } else {
                    loadFollowers(2, map);
                }
            }
        });

    }


    private void findView() {
        titleView.setText(getString(R.string.my_follower));
        mFocuserRecylerV = findViewById(R.id.focuser_xrecyclerview);
        littleTitle = findViewById(R.id.litle_title);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        mFocuserRecylerV.setLayoutManager(layout);
        mFocuserRecylerV.setPullRefreshEnabled(false);
        mFocuserRecylerV.setLoadingMoreProgressStyle(22);
        mFocuserRecylerV.getDefaultFootView().setLoadingHint(getString(R.string.loading));
        mFocuserRecylerV.getDefaultFootView().setNoMoreHint(getString(R.string.no_more_items));
        mFocuserRecylerV.addItemDecoration(new MyItemDecoration());

    }

    /**
     * 加载粉丝、关注或浏览列表
     *
     * @param type 0 粉丝, 1 关注, 2 浏览
     * @param map  请求参数
     */
    private void loadFollowers(int type, HashMap map) {
        // Type 0, 1 and 2 become the path segments fans, follows and looked; any other value
        // leaves the segment empty.
        String mType = "";
        switch (type) {
            case 0:// 我的粉丝
                mType = "fans";
                break;
            case 1:// 我的关注
                mType = "follows";
                break;
            case 2:// 浏览
                mType = "looked";
                break;
        }
        // The loading dialog shown here is dismissed in both onError and onResponse.
        showLoadingDialog(getString(R.string.loading));
        OkHttpUtils.get().params(map).url("http://app.example/carwalk/follow/" + mType).tag(this)
                .build()
                .execute(new BaseCallBack<Result<AttentionList>>() {

                    @Override
                    public Result<AttentionList> parseNetworkResponse(Response response, int id) throws Exception {
                        String json = response.body().string();
                        Result<AttentionList> mResult = JsonUtils.mGson.fromJson(json, new TypeToken<Result<AttentionList>>() {
                        }.getType());
                        return mResult;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Page 1 is never decremented, so the counter cannot drop below 1 after a
                        // failed first load.
                        if (mCurrentPage != 1) {
                            mCurrentPage--;
                        }
                        dismissLoadingDialog();
                        mFocuserRecylerV.refreshComplete();
                    }

                    @Override
                    public void onResponse(Result<AttentionList> response, int id) {
                        dismissLoadingDialog();
                        // With null data nothing is appended and mServerTotal keeps its previous
                        // value for the check below.
                        if (response.getData() != null) {
                            mDatas.addAll(response.getData().getList());
                            L.e("mDatas =" + String.valueOf(mDatas));
                            mAttentionadatper.notifyDataSetChanged();
                            mServerTotal = response.getData().getTotal();
                        }
                        // Example: total 23 with pageSize 10 gives 10, then 20, then 23 items, so
                        // setNoMore fires after the third page.
                        if (mDatas.size() == mServerTotal) {
                            mFocuserRecylerV.setNoMore(true);
                        } else {
                            mFocuserRecylerV.refreshComplete();
                        }
                    }
                });
    }
}
