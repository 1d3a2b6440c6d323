/*
 * Shows a pull-to-refresh, paged feed of square messages fetched over HTTP. Above the feed sits a
 * header of shortcut tiles for car, store, rescue and service screens, and two floating buttons
 * open a personal page and a post screen. initData wires the list's refresh and load-more
 * callbacks to GET requests on mFeedsPath. Both callbacks write into the one mMessages list that
 * the adapter also reads, and share currentPage and mTotal: refresh resets them to page one, and
 * load-more advances them. Server "no data" replies become main-thread handler messages, and
 * subclasses react through clearMessages, onNoMoreData and showEmptyState. Tapping a picture opens
 * the full-size viewer built in initDragHelper.
 */
package com.drabenor.xyzx.ui.square;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.CurrentPage;
import com.drabenor.xyzx.bean.MessagePath;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.SquareMessage;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.ui.square.movecar.BindCarActivity;
import com.drabenor.xyzx.ui.square.movecar.BindCarInfoActivity;
import com.drabenor.xyzx.ui.square.personal.PersonalInSquareActivity;
import com.drabenor.xyzx.ui.square.thirdservice.RescueActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.AbstracNineGridLayout;
import com.drabenor.xyzx.widget.drag.ImageWatcher;
import com.drabenor.xyzx.widget.drag.ImageWatcherHelper;
import com.drabenor.xyzx.widget.xrecyclerview.XRecyclerView;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DiscoveryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener, AbstracNineGridLayout.PicItemCallBack {
    /**
     * Request code for the personal screen. onActivityResult acts only on ENTER_SHARE, so a result
     * under this code just goes to super.
     */
    private static final int ENTER_PERSONAL = 0x100;
    /**
     * Request code for the post screen; a result of ShareDynamicActivity.SHARE_RESULT_CODE under
     * this code refreshes the feed.
     */
    private static final int ENTER_SHARE = 0x200;
    public static final String TAG = "DiscoveryFragment";
    protected XRecyclerView mRecyclerView;
    protected FloatingActionButton mFab;
    protected FloatingActionButton mFabPost;
    // [start] 更多精选
    private LinearLayout mFuctionMore;
    private LinearLayout mStoreBind;
    private LinearLayout mSecure;
    private LinearLayout mMoveCar;
    private LinearLayout mBindCar;
    /**
     * Built in initDragHelper during bindViews and null before that, which is why onPicItemClick
     * checks it.
     */
    private ImageWatcherHelper iwHelper;

    // [end] 更多精选
    protected static final int ERROR_CODE_NO_DATA = 2110;

    /**
     * Appended to the API base for both refresh and load-more requests. FollowFragment replaces it
     * before calling super.initData, so both of its requests use its own path.
     */
    protected String mFeedsPath = "/carwalk/share/all/feeds";
    private SquareMessageItemAdapter mAdapter;
    protected static final int MSG_CLEAR_MESSAGES = 0x1000;
    protected static final int MSG_NO_MORE = 0x2000;
    /**
     * Bound to the main looper: the parse callbacks send MSG_CLEAR_MESSAGES or MSG_NO_MORE here,
     * so clearMessages and onNoMoreData, which touch the list and its views, run on the main
     * thread whichever thread did the parsing. Other message codes are ignored.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR_MESSAGES:
                    clearMessages();
                    break;
                case MSG_NO_MORE:
                    onNoMoreData();
                    break;
            }
        }
    };
    /**
     * One-based number of the last page loaded. onLoadMore increments it before sending, its
     * onError decrements it again, and a successful refresh sets it back to FIRST_PAGE.
     */
    private int currentPage = 1;
    static final int FIRST_PAGE = 1;
    static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Page size sent by load-more; refresh always sends DEFAULT_PAGE_SIZE instead, so the two
     * agree only while this field is left at its default.
     */
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Total item count from the last successful response, -1 until one arrives. Load-more sends it
     * as the total parameter and compares it to mMessages.size() to detect the last page.
     */
    protected int mTotal = -1;
    /**
     * The adapter is built on this same instance in initData, so the list is changed in place and
     * must not be reassigned.
     */
    protected List<SquareMessage> mMessages = new ArrayList<SquareMessage>();

    /**
     * Only empties the shared list and does not notify the adapter; FollowFragment extends it to
     * show its placeholder.
     */
    protected void clearMessages() {
        mMessages.clear();
    }

    /**
     * Acts only when something is already shown: the footer switches to the no-more hint and the
     * adapter redraws. With an empty list nothing changes.
     */
    protected void onNoMoreData() {
        if (mMessages.size() > 0) {
            mRecyclerView.setNoMore(true);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hook called on every successful refresh after the new page replaces the list. It does
     * nothing here.
     */
    protected void showEmptyState() {
    }

    public DiscoveryFragment() {
    }

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.discover_of_square, container, false);
    }

    /**
     * initView must run first, because initListen attaches listeners to the views it finds.
     */
    @Override
    protected void bindViews(View view) {
        initView(view);
        initListen();
        initDragHelper();
    }

    public ImageWatcherHelper getIwHelper() {
        return iwHelper;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 初始化 dragHelper
     */
    private void initDragHelper() {
        // Viewer uses the Glide loader, an error image and a custom loading UI; both state
        // listeners are left empty.
        iwHelper = ImageWatcherHelper.with(getActivity(), new GlideSimpleLoader())
                .setErrorImageRes(R.mipmap.error_picture)
                .setOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
                    @Override
                    public void onStateChangeUpdate(ImageWatcher imageWatcher, ImageView clicked, int position, Uri uri, float animatedValue, int state) {
                    }

                    @Override
                    public void onStateChanged(ImageWatcher imageWatcher, int position, Uri uri, int state) {
                    }
                }).setLoadingUIProvider(new CustomLoadingUIProvider());
        
    }

    /**
     * FollowFragment calls this first, then removes the header and hides the buttons.
     */
    protected void initView(View view) {
        mRecyclerView = view.findViewById(R.id.follow_xrecyclerview);
        mFab = view.findViewById(R.id.fab);
        mFabPost = view.findViewById(R.id.fab_post);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mRecyclerView.getDefaultFootView().setLoadingHint(getString(R.string.loading));
        mRecyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.no_more_items));
        mRecyclerView.setLimitNumberToCallLoadMore(2);
        // Inflated with the list as parent but not attached, so it gets the list's layout params;
        // addHeaderView then places it above the items.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.discover_head, mRecyclerView, false);
        findHeadView(header);
        mRecyclerView.addHeaderView(header);
    }

    private void findHeadView(View view) {
        mMoveCar = view.findViewById(R.id.move_car);
        mBindCar = view.findViewById(R.id.bind_car);
        mSecure = view.findViewById(R.id.rescue_car);
        mStoreBind = view.findViewById(R.id.bind_store);
        mFuctionMore = view.findViewById(R.id.fuct_more);

        // Type 0 users see the rescue tile and not store binding, and every other type sees the
        // reverse. With no current user, both keep their layout defaults.
        if(getCurrentUser() != null) {
            if(getCurrentUser().getUserType() == 0) {
                mStoreBind.setVisibility(View.GONE);
                mSecure.setVisibility(View.VISIBLE);
            }else {
                mStoreBind.setVisibility(View.VISIBLE);
                mSecure.setVisibility(View.GONE);
            }
        }

        // All five tiles share onClick, which switches on the view id.
        mMoveCar.setOnClickListener(this);
        mBindCar.setOnClickListener(this);
        mFuctionMore.setOnClickListener(this);
        mSecure.setOnClickListener(this);
        mStoreBind.setOnClickListener(this);
    }

    private void initListen() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling the content up (dy > 0) hides both buttons, and scrolling down shows
                // them. Only mFab's visibility is checked, so the two always move together.
                // FollowFragment is excluded because it hides its buttons in initView and they
                // must stay hidden.
                if (dy > 0 && mFab.getVisibility() == View.VISIBLE && (!(DiscoveryFragment.this instanceof FollowFragment))) {
                    mFab.hide();
                    mFabPost.hide();
                } else if (dy < 0 && mFab.getVisibility() != View.VISIBLE && (!(DiscoveryFragment.this instanceof FollowFragment))) {
                    mFab.show();
                    mFabPost.show();
                }
            }
        });
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PersonalInSquareActivity.class);
                startActivityForResult(intent, ENTER_PERSONAL);
            }
        });
        mFabPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // store accounts without a completed store profile are asked to fill it in first
                if (getCurrentUser() != null && getCurrentUser().getUserType() == 2
                        && (getCurrentUser().getActive() & 4) != 4) {
                    showRequestFillStoreProfieDialog();
                    return;
                }
                // Reached for non-store users and for stores whose active value has bit 4 set; the
                // result returns to onActivityResult under ENTER_SHARE.
                Intent intent = new Intent(getContext(), ShareDynamicActivity.class);
                startActivityForResult(intent, ENTER_SHARE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENTER_SHARE) {
            // Refreshes only when the share screen returns its success code. Any other result
            // leaves the feed as it is.
            if (resultCode == ShareDynamicActivity.SHARE_RESULT_CODE) {
                if (mRecyclerView != null) {
                    mRecyclerView.refresh();
                }
            }
        }
    }

    @Override
    protected void initData() {
        L.e("initData = " + this.hashCode());
        super.initData();
        // The listener is set before the adapter exists; the first request only starts at the
        // refresh() call at the end of this method.
        mRecyclerView.setLoadingListener(
                new XRecyclerView.LoadingListener() {
                    public void onRefresh() {
                        // Refresh always asks for page 1 with the default size and no total (see
                        // getParams()), whatever page was loaded before.
                        OkHttpUtils
                                .get()
                                .params(getParams())
                                .url("https://api.backend.example" + mFeedsPath)
                                .tag(this)
                                .build()
                                .execute(new BaseCallBack<Result<CurrentPage<SquareMessage>>>() {

                                    @Override
                                    public Result<CurrentPage<SquareMessage>> parseNetworkResponse(Response response, int id) throws Exception {
                                        // The body is read once as a string. An errorCode of 2110
                                        // posts a clear to the handler and yields null; any other
                                        // code is parsed with Gson into the full Result. getInt
                                        // throws if errorCode is absent.
                                        if(response.body() != null) {
                                            String json = response.body().string();
                                            JSONObject jobj = new JSONObject(json);
                                            int code = jobj.getInt("errorCode");
                                            if(ERROR_CODE_NO_DATA == code) {
                                                mHander.sendEmptyMessage(MSG_CLEAR_MESSAGES);
                                                return null;
                                            }else {
                                                return JsonUtils.mGson.fromJson(json, new TypeToken<Result<CurrentPage<SquareMessage>>>() {}.getType());
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int r) {
                                        if (mRecyclerView != null) {
                                            mRecyclerView.refreshComplete();
                                        }
                                        // Only an unknown-host failure shows a toast; every other
                                        // error just stops the refresh spinner.
                                        if(e instanceof UnknownHostException) {
                                            ToastUtils.showToast("网络异常，稍后再试");
                                        }
                                    }

                                    @Override
                                    public void onResponse(Result<CurrentPage<SquareMessage>> r, int i) {
                                        // A non-null result with data replaces the whole list,
                                        // stores the new total and resets the page, so a refresh
                                        // drops everything loaded by earlier load-mores.
                                        if(null != r && r.getData() != null) {
                                            mTotal = r.getData().getTotal();
                                            ArrayList<SquareMessage> messages = r.getData().getList();
                                            mMessages.clear();
                                            mMessages.addAll(messages);
                                            // Called after the new page is copied in, so an
                                            // override sees the answered list.
                                            showEmptyState();
                                            mAdapter.notifyDataSetChanged();
                                            // Reset so that the next load-more asks for page 2.
                                            currentPage = FIRST_PAGE;
                                            if (mRecyclerView != null) {
                                                mRecyclerView.refreshComplete();
                                            }
                                        }else {
                                            // A null result, or one without data (including the
                                            // 2110 case), leaves the list empty and redrawn.
                                            if (mRecyclerView != null) {
                                                mRecyclerView.refreshComplete();
                                            }
                                            mMessages.clear();
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }

                    // Example: after a refresh, currentPage is 1, so this sends current=2,
                    // pageSize=10 and the stored total. If that fails, onError puts currentPage
                    // back to 1 so the next attempt asks for page 2 again.
                    public void onLoadMore() {
                        OkHttpUtils
                                .get()
                                .params(getParams(++currentPage, pageSize, mTotal))
                                .url("https://api.backend.example" + mFeedsPath)
                                .tag(this)
                                .build()
                                .execute(new BaseCallBack<Result<CurrentPage<SquareMessage>>>() {

                                    @Override
                                    public Result<CurrentPage<SquareMessage>> parseNetworkResponse(Response response, int id) throws Exception {
                                        if(response.body() != null) {
                                            String json = response.body().string();
                                            JSONObject jobj = new JSONObject(json);
                                            int code = jobj.getInt("errorCode");
                                            // On a 2110 reply the list is kept, and the handler
                                            // switches the footer to the no-more state.
                                            if(ERROR_CODE_NO_DATA == code) {
                                                mHander.sendEmptyMessage(MSG_NO_MORE);
                                                return null;
                                            }else {
                                                return JsonUtils.mGson.fromJson(json, new TypeToken<Result<CurrentPage<SquareMessage>>>() {}.getType());
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int r) {
                                        L.e("Error---call");
                                        // Undoes the pre-increment from the request parameters.
                                        currentPage--;
                                        mRecyclerView.loadMoreComplete();
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onResponse(Result<CurrentPage<SquareMessage>> r, int i) {
                                        // Example: with mTotal 23, pages 1 and 2 give 20 items,
                                        // which is not equal to 23, so loading stays open. Page 3
                                        // adds 3 items, and 23 == 23 sets no-more.
                                        if(null != r) {
                                            if(r.getData() != null) {
                                                mTotal = r.getData().getTotal();
                                                ArrayList<SquareMessage> messages = r.getData().getList();
                                                mMessages.addAll(messages);
                                                if (mRecyclerView != null) {
                                                    if (mMessages.size() == mTotal) {
                                                        mRecyclerView.setNoMore(true);
                                                    } else {
                                                        mRecyclerView.loadMoreComplete();
                                                    }
                                                }
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }

                                    }
                                });
                    }
                }
        );

        // Created before refresh() because the response handlers call
        // mAdapter.notifyDataSetChanged without a null check. The adapter gets this fragment as
        // its picture-click callback.
        mAdapter = new SquareMessageItemAdapter(getActivity(), mMessages);
        mAdapter.setPictureClickCallback(this);
        mRecyclerView.setAdapter(mAdapter);
        // Starts the first load through the refresh listener set above.
        mRecyclerView.refresh();
    }

    /**
     * Load-more parameters, all as strings: for example current 2, pageSize 10 and total 23 become
     * "2", "10" and "23", next to the uuid.
     */
    public HashMap<String, String> getParams(int current, int pageSize, int total) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", getUuid());
        params.put("current", Integer.toString(current));
        params.put("pageSize", Integer.toString(pageSize));
        params.put("total", Integer.toString(total));
        return params;
    }

    /**
     * Refresh parameters: always page "1" at DEFAULT_PAGE_SIZE, with no total key.
     */
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", getUuid());
        params.put("current", "1");
        params.put("pageSize", Integer.toString(DEFAULT_PAGE_SIZE));
        return params;
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bind_car :
                // Stored move-car data decides the target: if either the phone or the move code is
                // empty, BindCarActivity opens with action "bind_car"; if both are present,
                // BindCarInfoActivity opens with both values as extras.
                String phone = SpUtils.getMoveCarInfo(getActivity(), getCarPhoneKey());
                String moveCode = SpUtils.getMoveCarInfo(getActivity(), getMoveCodeKey());
                if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(moveCode)) {
                    intent = new Intent();
                    intent.putExtra("action", "bind_car");

                    intent.setClass(getActivity(), BindCarActivity.class);
                    scanWith(intent);
                }else {
                    intent = new Intent();
                    intent.putExtra("phone", phone);
                    intent.putExtra("moveCode", moveCode);

                    intent.setClass(getActivity(), BindCarInfoActivity.class);
                    scanWith(intent);
                }
                break;
            case R.id.move_car :
                intent = new Intent();
                intent.putExtra("action", "move_car");

                intent.setClass(getActivity(), BindCarActivity.class);
                scanWith(intent);
                break;
            case R.id.fuct_more :
                startServiceActivity();
                break;
            case R.id.bind_store :
                // Same store-profile check as the post button: a type 2 user without bit 4 of
                // active gets the dialog instead of the bind screen.
                if (getCurrentUser() != null && getCurrentUser().getUserType() == 2
                        && (getCurrentUser().getActive() & 4) != 4) {
                    showRequestFillStoreProfieDialog();
                    return;
                }
                intent = new Intent();
                intent.setClass(getActivity(), BindCarActivity.class);
                // This case tells BindCarActivity its purpose through the intent action, while the
                // car tiles use an "action" extra.
                intent.setAction("ACTION_BIND_STORE");
                scanWith(intent);
                break;
            case R.id.rescue_car :
                intent = new Intent();
                intent.setClass(getActivity(), RescueActivity.class);
                scanWith(intent);
                break;
        }
    }

    /**
     * Shows a centered dialog with the store login link; its confirm button dismisses the dialog
     * and copies the link.
     */
    private void showRequestFillStoreProfieDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView =  getLayoutInflater().inflate(R.layout.dialog_with_require_store_profile,null);
        TextView alerText = dialogView.findViewById(R.id.link);
        alerText.setText("访问[https://api.backend.example/vdsw/service/#/login]");
        dialog.setView(dialogView,0,0,0,0);
        dialog.show();
        // Window attributes are changed after show(): gravity is centered and height set to wrap
        // content. A null window leaves the defaults.
        if(dialog.getWindow() != null) {
            WindowManager.LayoutParams lParams = dialog.getWindow().getAttributes();
            lParams.gravity = Gravity.CENTER;
            lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lParams);
        }
        TextView sure = dialogView.findViewById(R.id.call_sure);
        if (sure != null) {
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    copyToClipBord();
                }
            });
        }
    }

    private void copyToClipBord() {
        // The success toast appears only when the clipboard service is returned.
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getContext().CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("text", "https://api.backend.example/vdsw/service/#/login");
        if(cmb != null) {
            cmb.setPrimaryClip(data);
            ToastUtils.showToast(getString(R.string.copyed_borad));
        }
    }

    private void startServiceActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AllServiceActivity.class);
        startActivity(intent);
    }

    /**
     * Every tile except "more" opens its screen through this plain startActivity call, with no
     * result expected.
     */
    private void scanWith(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onPicItemClick(ImageView currentImageView, SparseArray<ImageView> imageViews, List<MessagePath> msgList) {
        // Each file path gets the file-server prefix, and the list keeps msgList's order so
        // indexes line up with imageViews for the viewer.
        if(iwHelper != null) {
            List<Uri> uriList = new ArrayList<>();
            for (MessagePath path : msgList) {
                uriList.add(Uri.parse("http://files.backend.example:9888/" + path.getFilePath()));
            }
            iwHelper.show(currentImageView, imageViews, uriList);

        }
    }
}
