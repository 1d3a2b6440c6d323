/*
 * Shows the signed-in user's square page: a header with profile details and follow counts above a
 * paged list of that user's feed messages fetched over HTTP. Each time the screen resumes, it
 * shows a loading dialog, reloads the profile and requests the first page. Scrolling to the bottom
 * asks for the next page. Page state (currentPage, mServerTotal) and the shared listData are
 * changed only in the feed callback, and index 0 of listData is always an empty placeholder item.
 * Tapping the header's three count blocks opens the same follow-list screen with a different mode
 * extra.
 */
package com.drabenor.xyzx.ui.square.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.CurrentPage;
import com.drabenor.xyzx.bean.Personal;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.SquareMessage;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.adapter.PersonalListAdapter;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.ui.square.MyAttentionActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.drabenor.xyzx.widget.LoadingDialog;
import com.drabenor.xyzx.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInSquareActivity extends EmptyBaseActivity implements View.OnClickListener{

    /**
     * Paging starts at 1, so a refresh resets currentPage to this value rather than 0.
     */
    static final int FIRST_PAGE = 1;
    static final int DEFAULT_PAGE_SIZE = 10;

    private XRecyclerView mRecyclerView;
    private TextView mTitle;
    private AppBarLayout mAppBar;
    LinearLayoutManager layoutManager;

    private PersonalListAdapter mAdapter;
    /**
     * Element 0 is always an empty SquareMessage placeholder, so the number of real feed items is
     * size() - 1; the last-page check in loadData relies on this.
     */
    private ArrayList<SquareMessage> listData;
    /**
     * Next page to request; advanced only after a response that carries data, so a failed or empty
     * request asks for the same page again.
     */
    private int currentPage = FIRST_PAGE;
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Total item count reported by the server, sent back with each request; reset to 0 on refresh.
     */
    private int mServerTotal = 0;

    private String TAG = "PersonalInSquareActivity";
    private LoadingDialog dialog;
    private LinearLayout mFocusers;
    private LinearLayout mFollowers;
    private LinearLayout mLookedMe;
    private CircleImageView avater;
    private TextView username;
    private TextView mylook_num;
    private TextView myfans_num;
    private TextView lookme_num;

    /**
     * Profile from the last successful loadUser call; null until then, so the header and the
     * scroll title check it before use.
     */
    private Personal mPersonal;


    /**
     * Bound to the main looper, so setNoMore runs on the UI thread even when the message is posted
     * from the feed parser.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by parseNetworkResponse when the server reports there is no more feed.
                case OtherPersonHomeActivity.NO_MORE_FEED_RES:
                    if (mRecyclerView != null) {
                        // Null after onDestroy, so a late message does nothing.
                        mRecyclerView.setNoMore(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //显示返回按钮
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mRecyclerView = findViewById(R.id.recyclerview);
        mTitle = findViewById(R.id.my_title);
        mAppBar = findViewById(R.id.appbar);

        //准备RecyclerView的数据
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        // Only load-more paging is used; a refresh happens through initData on resume.
        mRecyclerView.setPullRefreshEnabled(false);//关闭下啦刷新
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // Inflated with the content view as parent only for layout params (attach is false), then
        // added as a list header so the profile scrolls with the feed.
        View header = LayoutInflater.from(this).inflate(R.layout.recyclerview_header, (ViewGroup) findViewById(android.R.id.content), false);
        findHeaderView(header);
        mRecyclerView.addHeaderView(header);
        mRecyclerView.getDefaultFootView().setLoadingHint(getString(R.string.loading));
        mRecyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.no_more_items));
        // Passed to the widget as the load-more trigger limit; its meaning is defined by
        // XRecyclerView.
        mRecyclerView.setLimitNumberToCallLoadMore(2);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadUser();
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        listData = new ArrayList<SquareMessage>();
        // Placeholder at index 0, matching the one loadData re-adds on every refresh.
        listData.add(new SquareMessage());
        mAdapter = new PersonalListAdapter(this, listData, 0);
        mRecyclerView.setAdapter(mAdapter);
        /*添加滚动消息监听*/
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns -1 when no item is fully visible, which falls into the first branch
                // below.
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Hidden on every scroll event and shown again only in the deep-scroll branch, so
                // the title is visible only once position 3 or later is the first fully visible
                // item.
                mTitle.setVisibility(View.GONE);
                // At the top the app bar is transparent; at position 1 or 2 it is half blue; from
                // 3 onward it takes the status bar color and shows the decoded user name. For
                // example, a first fully visible position of 4 shows the name.
                if (firstVisibleItemPosition < 1) {
                    // 说明还在顶部
                    mTitle.setText(getString(R.string.main_mine));
                    mAppBar.setBackgroundColor(getResources().getColor(R.color.touming));
                } else if (firstVisibleItemPosition == 1 || firstVisibleItemPosition == 2) {
                    mAppBar.setBackgroundColor(getResources().getColor(R.color.half_blue));
                    mTitle.setText(getString(R.string.main_mine));
                } else if (firstVisibleItemPosition > 2) {
                    mTitle.setVisibility(View.VISIBLE);
                    if (mPersonal != null) {
                        mTitle.setText(EncodeUtils.decodeBase64(mPersonal.getFlwerName()));
                    }
                    mAppBar.setBackgroundColor(getResources().getColor(R.color.main_stausbar_color));
                }

            }
        });
    }

    /**
     * Starts both requests together; either callback may close the dialog first, because
     * dismissLoadingDialog is a no-op once the dialog is gone.
     */
    public void initData() {
        showLoadingDialogWithMessage(getString(R.string.loading));
        loadUser();
        loadData(true);
    }

    /**
     * A refresh (isRefresh true) resets the paging state before building the request, so the
     * server sees page 1 and total 0; a load-more sends the current page and the last known total.
     */
    private void loadData(final boolean isRefresh) {
        if (isRefresh) {
            currentPage = FIRST_PAGE;
            mServerTotal = 0;
        }
        HashMap<String, String> params = getParams(currentPage, pageSize, mServerTotal);
        OkHttpUtils.get()
                .params(params)
                .url("https://app.example/carwalk/share/user/feeds")
                .tag(this).build().execute(new BaseCallBack<Result<CurrentPage<SquareMessage>>>() {


            @Override
            public Result<CurrentPage<SquareMessage>> parseNetworkResponse(Response response, int id) throws Exception {
                // Reads errorCode first. The no-more code returns null and posts to the handler,
                // so onResponse gets null and only closes the dialog. Any other code is parsed in
                // full with Gson.
                if (response != null && response.body() != null) {
                    String json = response.body().string();
                    JSONObject obj = new JSONObject(json);
                    int errorCode = obj.getInt("errorCode");
                    if (errorCode == OtherPersonHomeActivity.NO_MORE_FEED) {
                        mHandler.sendEmptyMessage(OtherPersonHomeActivity.NO_MORE_FEED_RES);
                        return null;
                    }
                    return JsonUtils.mGson.fromJson(json, new TypeToken<Result<CurrentPage<SquareMessage>>>() {
                    }.getType());
                }
                // A missing response or body also gives onResponse a null result.
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (mRecyclerView != null) {
                    mRecyclerView.refreshComplete();
                }
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(Result<CurrentPage<SquareMessage>> response, int id) {
                if (response != null && response.getData() != null) {
                    Log.i(TAG, "response=" + response);
                    mServerTotal = response.getData().getTotal();
                    ArrayList<SquareMessage> datas = response.getData().getList();
                    // On refresh the list is rebuilt, placeholder first, before the new page is
                    // appended.
                    if (isRefresh) {
                        listData.clear();
                        listData.add(new SquareMessage());
                    }
                    listData.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                    currentPage++;
                    if (mRecyclerView != null) {
                        // The last page is detected only on load-more. Example with total 23 and
                        // page size 10: the refresh gives size 11, the next page 21, and the one
                        // after 24; then 24 - 1 == 23, so setNoMore is called. A refresh never
                        // sets the no-more state.
                        if (!isRefresh && listData.size() - 1 == mServerTotal) {
                            mAdapter.notifyDataSetChanged();
                            mRecyclerView.setNoMore(true);
                        } else {
                            mRecyclerView.refreshComplete();
                        }
                    }
                } else if (response != null && mRecyclerView != null) {
                    mRecyclerView.refreshComplete();
                }
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a follow list reloads the profile and resets
        // the feed to page 1.
        initData();
    }

    /**
     * Builds the query for one feed page; all values are sent as decimal strings along with the
     * user's uuid.
     */
    public HashMap<String, String> getParams(int page, int pagesize, int total) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", getuuid());
        params.put("current", Integer.toString(page));
        params.put("pageSize", Integer.toString(pagesize));
        params.put("total", Integer.toString(total)); //0代表刷新数据 否则代表加载更多
        return params;
    }

    /**
     * The profile request needs only the uuid.
     */
    public HashMap<String, String> getUserParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", getuuid());
        return params;
    }

    /**
     * Fetches the profile and fills the header from its data object. The dialog is closed only for
     * a non-empty body that is not "{}"; for such bodies it stays open until the feed callback
     * closes it.
     */
    private void loadUser() {
        HashMap<String, String> params = getUserParams();
        OkHttpUtils.get().params(params)
                .url("https://app.example/carwalk/follow/detail")
                .tag(this)
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        // Failure is reported by a toast; the header keeps whatever it showed
                        // before.
                        ToastUtils.showToast(getString(R.string.loading_fail));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(!TextUtils.isEmpty(response) && !response.equals("{}")){
                            Log.i(TAG, "response=" + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // Throws a JSONException when data is absent or not an object;
                                // that is caught below, mPersonal is left unchanged and the header
                                // is not refreshed.
                                mPersonal = JsonUtils.stringToObject(json.getJSONObject("data").toString(), Personal.class);
                                loadHeadData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            dismissLoadingDialog();
                        }
                    }
                });
    }

    /**
     * HeaderView 视图
     *
     * @param header
     */
    private void findHeaderView(View header) {
        mFocusers = header.findViewById(R.id.my_focuser);
        mFollowers = header.findViewById(R.id.followers);
        mLookedMe = header.findViewById(R.id.looked_at_me);
        avater = header.findViewById(R.id.avater);
        username = header.findViewById(R.id.username);
        mylook_num = header.findViewById(R.id.mylook_num);
        myfans_num = header.findViewById(R.id.myfans_num);
        lookme_num = header.findViewById(R.id.lookme_num);
        mFocusers.setOnClickListener(this);
        mFollowers.setOnClickListener(this);
        mLookedMe.setOnClickListener(this);
    }


    /**
     * 加载头部数据
     */
    private void loadHeadData() {
        if (mPersonal != null) {
            if(!TextUtils.isEmpty(mPersonal.getFlwerName())){
                username.setText(EncodeUtils.decodeBase64(mPersonal.getFlwerName()));
            }
            if (ActivityUtils.isValidContextForGlide(PersonalInSquareActivity.this)) {
                if(mPersonal.getFlwerImg() != null){
                    Glide.with(PersonalInSquareActivity.this).load(EncodeUtils.decodeBase64(mPersonal
                            .getFlwerImg())).into(avater);
                } else {
                    Glide.with(PersonalInSquareActivity.this).load(Integer.valueOf(R.drawable.personal_head_icon_default)).into(avater);
                }
            }
            // Concatenating with "" turns the counts into text; a numeric setText would be read as
            // a string resource id.
            mylook_num.setText("" + mPersonal.getFollowSize());
            myfans_num.setText("" + mPersonal.getFanSize());
            lookme_num.setText("" + mPersonal.getLookedSize());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            // Clearing the field makes the null checks in the handler and in the network callbacks
            // skip the widget after the screen is gone.
            mRecyclerView.destroy();
            mRecyclerView = null;
        }
    }

    @Override
    public void onClick(View view) {
        // All three blocks open the same list screen; only the "follow" extra (follows, followers
        // or looked) selects which list it shows.
        switch (view.getId()) {
            case R.id.my_focuser:
                // 我关注的人列表
                Intent intent = new Intent(PersonalInSquareActivity.this, MyAttentionActivity.class);
                intent.putExtra("follow", "follows");
                startActivity(intent);
                break;
            case R.id.followers:
                // 关注我的人的列表
                intent = new Intent(PersonalInSquareActivity.this, MyAttentionActivity.class);
                intent.putExtra("follow", "followers");
                startActivity(intent);
                break;
            case R.id.looked_at_me:
                // 看过我的人的列表
                intent = new Intent(PersonalInSquareActivity.this, MyAttentionActivity.class);
                intent.putExtra("follow", "looked");
                startActivity(intent);
                break;
        }
    }

    /**
     * Reuses the existing dialog and never shows it twice.
     */
    protected void showLoadingDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(this, "");
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The message is applied only when a new dialog is created; a dialog that already exists keeps
     * its original text.
     */
    protected void showLoadingDialogWithMessage(String message) {
        if (dialog == null) {
            dialog = new LoadingDialog(this, message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Closes the dialog and drops it, so the next show call builds a new one with the new message;
     * calling this again does nothing.
     */
    protected void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.close();
            dialog = null;
        }
    }


}
