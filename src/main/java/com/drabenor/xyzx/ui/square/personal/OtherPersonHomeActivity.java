/*
 * Shows another user's profile, chosen by the otherUuid intent extra, as a header of counts above
 * a paged feed, with a follow button. onCreate builds the list and header, then starts two
 * requests at once. loadUser fills mPersonal, and loadHeadData then fills the header and enables
 * the follow button. loadData(true) loads page one, and later pages come from onLoadMore.
 * currentPage and mServerTotal are the shared paging state. One LoadingDialog field is shared by
 * all requests, and the first callback that dismisses it closes it for every caller.
 */
package com.drabenor.xyzx.ui.square.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.drabenor.xyzx.widget.LoadingDialog;
import com.drabenor.xyzx.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPersonHomeActivity extends EmptyBaseActivity implements View.OnClickListener {

    /**
     * errorCode the feed server returns when there are no more pages; checked before any Gson
     * parsing.
     */
    public static final int NO_MORE_FEED = 2110;
    /**
     * Handler message code that carries the no-more signal from parseNetworkResponse to the main
     * thread.
     */
    public static final int NO_MORE_FEED_RES = 8464;
    private XRecyclerView mXRecyclerView;

    private LinearLayout mFocusers;
    private LinearLayout mFollowers;
    private LinearLayout mLookedMe;
    private LinearLayout mTalk;
    private LinearLayout mAddFocus;
    private TextView mFocuseText;
    private CircleImageView avater;
    private TextView username;
    private TextView mylook_num;
    private TextView myfans_num;
    private TextView lookme_num;
    private Personal mPersonal;
    private ArrayList<SquareMessage> listData;
    private PersonalListAdapter mAdapter;
    private AppBarLayout mAppBar;
    private TextView mTitle;
    private LoadingDialog dialog;
    private LinearLayoutManager layoutManager;
    private String TAG = OtherPersonHomeActivity.class.getSimpleName();
    /**
     * Paging starts at 1: currentPage is advanced only after a page arrives, and mServerTotal
     * holds the last total the server reported, which is sent back as the total parameter.
     */
    static final int FIRST_PAGE = 1;
    static final int DEFAULT_PAGE_SIZE = 10;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private int currentPage = FIRST_PAGE;
    private int mServerTotal = 0;
    private String otherUuid;
    /**
     * Set when the profile reports an existing follow or a follow request succeeds; while true,
     * taps on the follow button only show a toast.
     */
    private boolean isGuanzhu = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.others_home_activity);
        // Sent as friendId in both the profile and feed requests; stays null if the extra is
        // missing.
        otherUuid = getIntent().getStringExtra("otherUuid");
        L.e(TAG,"otherUuid="+otherUuid);
        mTitle = findViewById(R.id.my_title);
        mAppBar = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        findView();

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh is off and onRefresh is empty, so only the first load and load-more ever
        // fetch feed pages.
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreProgressStyle(22);
        mXRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        // The content view is passed only for layout params; attachToRoot is false because the
        // list adds the header itself.
        View headView = LayoutInflater.from(this).inflate(R.layout.otherperson_header,(ViewGroup)findViewById(android.R.id.content),false);
        findHeaderView(headView);
        mXRecyclerView.addHeaderView(headView);
        setLoadingListener();
        mXRecyclerView.getDefaultFootView().setLoadingHint(getString(R.string.loading));
        mXRecyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.no_more_items));
        // Threshold passed to the list that decides how close to the end scrolling must get before
        // onLoadMore fires.
        mXRecyclerView.setLimitNumberToCallLoadMore(2);
        listData = new ArrayList<>();
        // listData is changed in place by loadData and then announced with notifyDataSetChanged,
        // so it must stay this same instance.
        mAdapter = new PersonalListAdapter(this,listData,1);
        mXRecyclerView.setAdapter(mAdapter);
        mXRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns -1 when no item is fully visible, which falls into the first branch.
                // Example: 0 or -1 gives a transparent bar with no title, 1 or 2 gives the half
                // colour, and 3 or more gives the main colour plus the user's name.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if(position < 1 ){
                    mTitle.setText("");
                    mAppBar.setBackgroundColor(getResources().getColor(R.color.touming));
                }else if(position == 1 || position ==2){
                    mAppBar.setBackgroundColor(getResources().getColor(R.color.half_blue));
                    mTitle.setText("");
                }else if(position>2){
                    if(mPersonal != null){
                        // The name arrives Base64-encoded and is decoded here; the title stays
                        // unchanged until the profile has loaded.
                        mTitle.setText(EncodeUtils.decodeBase64(mPersonal.getFlwerName()));
                    }
                    mAppBar.setBackgroundColor(getResources().getColor(R.color.main_stausbar_color));
                }
            }
        });
        // One dialog covers both requests below; whichever callback calls dismissLoading first
        // closes it.
        showLoadingWithMessage("正在加载...");
        loadUser();
        loadData(true);
    }

    private void findView() {
        mXRecyclerView = findViewById(R.id.other_person_content_recycler);
        mTalk = findViewById(R.id.talk_rl_square);
        mAddFocus = findViewById(R.id.add_focus_square);
        mFocuseText = findViewById(R.id.focuse_text);
        // The follow button stays inert until loadHeadData sets the listener, because addFouse
        // reads mPersonal.getFlwerId().
        mAddFocus.setOnClickListener(null);
    }

    private void setLoadingListener() {
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                Log.e("aaaaa","call onLoadMore");
                loadData(false);
            }
        });
    }
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Lets parseNetworkResponse, which may run off the main thread, mark the list as
            // complete on the main thread.
            if(msg.what == NO_MORE_FEED_RES){
                if(mXRecyclerView != null){
                    mXRecyclerView.setNoMore(true);
                }
            }
        }
    };
    /**
     * refresh=true resets paging to page 1 with total 0 and, on success, replaces the list; false
     * asks for currentPage and appends to the list.
     */
    private void loadData(final boolean refresh){
        if(refresh){
            currentPage = 1;
            mServerTotal = 0;
        }
        HashMap<String,String> params = getParams(currentPage,pageSize,mServerTotal);
        OkHttpUtils.get().params(params).url("https://app.example/carwalk/share/user/feeds")
                .tag(this)
                .build()
                .execute(new BaseCallBack<Result<CurrentPage<SquareMessage>>>() {
                    @Override
                    public Result<CurrentPage<SquareMessage>> parseNetworkResponse(Response response, int id) throws Exception {
                        // Parsing happens here so the no-more code can be caught first; in that
                        // case, or when the body is missing, null is returned.
                        if(response != null && response.body() != null) {
                            String str = response.body().string();
                            JSONObject jsonObject = new JSONObject(str);
                            int errorCode = jsonObject.getInt("errorCode");
                            // A no-more reply yields null, which onResponse ignores apart from
                            // closing the loading dialog.
                            if(errorCode == NO_MORE_FEED){
                                mHandler.sendEmptyMessage(NO_MORE_FEED_RES);
                                return null;
                            }else{
                                return JsonUtils.mGson.fromJson(str, new TypeToken<Result<CurrentPage<SquareMessage>>>() {}.getType());
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure paging state is unchanged, so the next load-more asks for the
                        // same page again.
                        if(mXRecyclerView != null){
                            mXRecyclerView.refreshComplete();
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onResponse(Result<CurrentPage<SquareMessage>> response, int id) {
                        // A null result (no body or no more pages) skips both branches and only
                        // closes the loading dialog.
                        if(response != null && response.getData()!= null){
                            Log.i(TAG,"response="+response);
                            // Example: total 25 and page size 10 give list sizes of 10, 20 and 25;
                            // the third load-more reaches 25 == total and sets no-more.
                            mServerTotal = response.getData().getTotal();
                            ArrayList<SquareMessage> datalist = response.getData().getList();
                            if(refresh){
                                listData.clear();
                            }
                            listData.addAll(datalist);
                            mAdapter.notifyDataSetChanged();
                            // Advanced only after data arrives, so a failed page is requested
                            // again next time.
                            currentPage++;
                            if(mXRecyclerView != null){
                                // A refresh never sets no-more, even when page one already holds
                                // the whole total; only a load-more that makes the size equal the
                                // total does.
                                if(!refresh && listData.size()==mServerTotal){
                                    mAdapter.notifyDataSetChanged();
                                    mXRecyclerView.setNoMore(true);
                                }else{
                                    mXRecyclerView.refreshComplete();
                                }
                            }
                        }else if(response != null && mXRecyclerView != null){
                            mXRecyclerView.refreshComplete();
                        }
                        dismissLoading();
                    }
                });
    }

    /**
     * Builds the feed query: caller uuid, friendId, current page, pageSize and the last known
     * total, all as strings.
     */
    public HashMap<String,String> getParams(final int current, final int size, final int total){
        HashMap<String,String> params = new HashMap<>();
        params.put("uuid",getuuid());
        params.put("friendId",otherUuid);
        params.put("current", Integer.toString(current));
        params.put("pageSize",Integer.toString(size));
        params.put("total",Integer.toString(total));
        return params;
    }

    /**
     * Profile query: the viewed user as friendId plus the caller's uuid.
     */
    public HashMap<String,String> getUserParams(){
        HashMap<String,String> params = new HashMap<>();
        params.put("friendId",otherUuid);
        params.put("uuid",getuuid());
        return params;
    }

    private void loadUser(){
        HashMap<String,String> params = getUserParams();
        OkHttpUtils.get().params(params).url("https://app.example/carwalk/follow/detail")
                .tag(this)
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.showToast(getString(R.string.server_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body or literal "{}" is skipped entirely, and this callback
                        // then does not close the loading dialog.
                        if(!TextUtils.isEmpty(response) && ! response.equals("{}")){
                            Log.i(TAG,"response="+response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getJSONObject throws when "data" is missing, which lands in the
                                // catch below and leaves mPersonal unchanged.
                                mPersonal = JsonUtils.stringToObject(jsonObject.getJSONObject("data").toString(),Personal.class);
                                loadHeadData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(getString(R.string.server_error));
                            }
                            dismissLoading();
                        }
                    }
                });
    }

    private void findHeaderView(View view) {
        mFocusers = view.findViewById(R.id.my_focuser);
        mFollowers = view.findViewById(R.id.followers);
        mLookedMe = view.findViewById(R.id.looked_at_me);
        avater = view.findViewById(R.id.avater);
        username = view.findViewById(R.id.username);
        mylook_num = view.findViewById(R.id.mylook_num);
        myfans_num = view.findViewById(R.id.myfans_num);
        lookme_num = view.findViewById(R.id.lookme_num);
    }

    private void loadHeadData() {
        if(mPersonal != null ){
            // Name and image URL are both stored Base64-encoded and decoded before use.
            if(!TextUtils.isEmpty(mPersonal.getFlwerName())){
                username.setText(EncodeUtils.decodeBase64(mPersonal.getFlwerName()));
            }else{
                username.setText("");
            }
            // Glide loads only when the ActivityUtils check accepts this activity.
            if(ActivityUtils.isValidContextForGlide(this)){
                // A null image uses the default head icon, and a failed load of the decoded URL
                // falls back to the same icon.
                if(mPersonal.getFlwerImg() != null){
                    Glide.with(this)
                            .load(EncodeUtils.decodeBase64(mPersonal.getFlwerImg()))
                            .error(R.drawable.personal_head_icon_default)
                            .into(avater);
                }else{
                    Glide.with(this)
                            .load(R.drawable.personal_head_icon_default)
                            .into(avater);
                }
            }

            // The counts are concatenated into strings because TextView.setText(int) would treat a
            // plain int as a resource id.
            mylook_num.setText(""+mPersonal.getFollowSize());
            myfans_num.setText(""+mPersonal.getFanSize());
            lookme_num.setText(""+mPersonal.getLookedSize());
            // Follow is enabled only here, after mPersonal has been set.
            mAddFocus.setOnClickListener(this);
            // eachFan values 1 and 3 mean already followed; any other value leaves the button text
            // and isGuanzhu unchanged.
            if(mPersonal.getEachFan() == 1 || mPersonal.getEachFan() == 3){
                mFocuseText.setText("已关注");
                isGuanzhu = true;
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    protected void showLoading() {
        if (dialog == null) {
            dialog = new LoadingDialog(this,"");
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The message is used only when a new dialog is created; an existing dialog keeps its original
     * text.
     */
    protected void showLoadingWithMessage(String message) {
        if (dialog == null) {
            dialog = new LoadingDialog(this,message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The field is nulled so the next show call builds a new dialog that carries its own message.
     */
    protected void dismissLoading() {
        if (dialog != null) {
            dialog.close();
            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the follow button id is handled here.
        switch (v.getId()){
            case R.id.add_focus_square:
                if(isGuanzhu){
                    ToastUtils.showToast("您已关注");
                }else{
                    showLoadingWithMessage("正在关注");
                    addFouse();
                }
                break;
        }
    }

    /**
     * Sends uuid and the profile's followId as JSON; the loading dialog is dismissed on both error
     * and response.
     */
    private void addFouse(){
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("uuid",getuuid());
        hashMap.put("followId",mPersonal.getFlwerId());
        OkHttpUtils
                .postString()
                .url("http://app.example/carwalk/follow/add")
                .content(JsonUtils.mGson.toJson(hashMap))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .tag(this)
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.showToast(getString(R.string.fouse_fail));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        // Any body containing the text 1000 counts as success; a null body or any
                        // other content shows the failure toast.
                        if (response == null || !response.contains("1000")) {
                            ToastUtils.showToast(getString(R.string.fouse_fail));
                            return;
                        }
                        ToastUtils.showToast(getString(R.string.fouse_success));
                        mFocuseText.setText(getString(R.string.have_focuse));
                        isGuanzhu = true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // After this the list field is null, which the feed callbacks check before touching it.
        super.onDestroy();
        if(mXRecyclerView != null){
            mXRecyclerView.destroy();
            mXRecyclerView = null;
        }
    }
}
