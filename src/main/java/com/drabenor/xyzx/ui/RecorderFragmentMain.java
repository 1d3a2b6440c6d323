/*
 * Runs the recorder home screen: it inflates its layout, sends taps on its entries to other
 * screens, and switches between a no-device view and a bound-device view using device info re-read
 * from preferences on every resume. When a user is logged in, one AMap location fix is sent to the
 * server per fragment instance. The authorized-contacts list is fetched over HTTP into a
 * four-column grid. Banner content goes through a weakly referencing Handler that makes the
 * request and posts the parsed list back to itself to fill the carousel. initData relies on the
 * handler and adapter that bindViews creates.
 */
package com.drabenor.xyzx.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.GrantFamilyBean;
import com.drabenor.xyzx.bean.ProductBanner;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.VideoContact;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.adapter.GrantFamilyAdapter;
import com.drabenor.xyzx.ui.album.AlbumActivity;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.ui.deviceset.DeviceSettingActivity;
import com.drabenor.xyzx.ui.deviceset.MiniSetActivity;
import com.drabenor.xyzx.ui.recharge.RechargeActivity;
import com.drabenor.xyzx.ui.recorder.MyDeviceWarningActivity;
import com.drabenor.xyzx.ui.recorder.NavigationActivity;
import com.drabenor.xyzx.ui.recorder.NetWorkImageHolderView;
import com.drabenor.xyzx.ui.recorder.PickPersonActivity;
import com.drabenor.xyzx.ui.recorder.TakeVideoAndImgActivity;
import com.drabenor.xyzx.ui.square.movecar.BindCarActivity;
import com.drabenor.xyzx.ui.square.movecar.BindCarInfoActivity;
import com.drabenor.xyzx.ui.track.TrackActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.widget.banner.ConvenientBanner;
import com.drabenor.xyzx.widget.banner.holder.CBViewHolderCreator;
import com.drabenor.xyzx.widget.banner.holder.Holder;
import com.drabenor.xyzx.widget.banner.listen.OnPageChangeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class RecorderFragmentMain extends BaseFragment implements
        View.OnClickListener, AMapLocationListener,
        OnPageChangeListener {
    private static final String TAG = RecorderFragmentMain.class.getSimpleName();
    private LinearLayout mAlbumImg;
    private LinearLayout mCaptureImg;
    private LinearLayout mTrackImg;
    private LinearLayout mSettingsImg;
    private LinearLayout recharge_recorder_main;
    private LinearLayout navigation_recorder_main;
    private LinearLayout pickPerson_recorder_main;
    private LinearLayout mDeviceWarningll;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Set to false after the first location callback, so later fixes are never sent again by this
     * instance.
     */
    private boolean isfirst = true;
    private RecyclerView mFamilyRecyclerView;
    private GrantFamilyAdapter mAdapter;
    /**
     * Request code for the bind-car screen opened from "bind now"; a RESULT_OK reply is expected
     * to carry plate, phone and moveCarcode extras.
     */
    private final static int REQUEST_CODE_FOR_CARCODE = 5;
    /**
     * A RESULT_OK returned with this request code makes onActivityResult reload the authorized
     * list.
     */
    public final static int REQUEST_CODE_FOR_GRANT_FAM = 6;
    private List<GrantFamilyBean> mFamilys = new ArrayList<GrantFamilyBean>();
    /**
     * Span count of the authorized-contacts grid, so items wrap every four cells.
     */
    private final static int FAMILY_COLUMN = 4;
    private final static int HIDE_OR_SHOW_MORE_FAMILY = 2;
    /**
     * The codes SafeHandler acts on are DELAYED, LOAD_BANNER_CONTENT, SET_PRODUCT_BANNER and
     * START_WARING_PAGE. DELAYED_TIMES is the 400 ms wait before the lower panel is set to GONE,
     * which gives its out-animation time to run.
     */
    private final static int DELAYED = 3;
    private final static int DELAYED_TIMES = 400;
    private final static int LOAD_GRANT_FAM = 1;
    private final static int LOAD_BANNER_CONTENT = 4;
    public final static int SET_PRODUCT_BANNER = 7;
    public final static int START_WARING_PAGE = 9;
    /**
     * Used as a request code for the car-code management screen rather than as a message; its
     * value 8 differs from the other request codes, 5 and 6.
     */
    public final static int UNBIND_ACTION = 8;
    private TextView mShowOrHideFamily;
    /**
     * False means the adapter holds the full list. The expand/collapse toggle flips it and the
     * label each time.
     */
    private boolean isHide = false;
    private ConvenientBanner mBanner;
    /**
     * setBanner replaces this with the list given to the carousel, so onPageSelected can index it
     * by page position.
     */
    private ArrayList<ProductBanner> mBannders = new ArrayList<>();
    private TextView mProductTitleName;

    private Device deviceInfo;
    private ImageView mProductImg;
    private TextView mProductName;
    private RelativeLayout mHasCarCodeLayout;
    private LinearLayout mNoCarCodeLayout;
    private TextView mCarPlate;
    private TextView mPhone;
    private TextView mTextNotBind;
    private ImageView mCarCodeSetting;
    /**
     * Full authorized list from the last successful load, used to restore the grid after a
     * collapse; null until the first response arrives.
     */
    private ArrayList<VideoContact> originalDatas;


    /**
     * Passing false keeps the inflater from attaching the view; the container only supplies layout
     * params.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_fragment_intelligent, container, false);
    }

    private TextView mBindeDeviceEntry;
    private RelativeLayout mNoDeviceLayout;
    private LinearLayout mHasDeviceLayout;
    private TextView mShowOrHideDownDevice;
    private ImageView mImageWarningIcon;
    private ImageView mScanImg;
    private LinearLayout mDownDeviceInfo;
    /**
     * Created in bindViews with the no-argument Handler constructor, so it is bound to the looper
     * of the thread that built it.
     */
    private Handler mSafeHandler;

    /**
     * Lets other code post messages such as START_WARING_PAGE here; returns null until bindViews
     * has run.
     */
    public Handler getSafeHandler() {
        return mSafeHandler;
    }

    /**
     * Looks up every view before wiring listeners. Location starts only when a current user
     * exists, and the handler and grid adapter are created last, ready for initData.
     */
    @Override
    protected void bindViews(View view) {
        mAlbumImg = view.findViewById(R.id.album_recorder_main);
        mCaptureImg = view.findViewById(R.id.capture_recorder_main);
        mTrackImg = view.findViewById(R.id.track_recorder_main);
        mSettingsImg = view.findViewById(R.id.settings_recorder_main);
        recharge_recorder_main = view.findViewById(R.id.recharge_recorder_main);
        pickPerson_recorder_main = view.findViewById(R.id.pickPerson_recorder_main);
        navigation_recorder_main = view.findViewById(R.id.navigation_recorder_main);
        mFamilyRecyclerView = view.findViewById(R.id.grant_family_recy);
        mScanImg = view.findViewById(R.id.scan_top_entry);
        mBindeDeviceEntry = view.findViewById(R.id.bind_device_txt);
        mNoDeviceLayout = view.findViewById(R.id.no_bind_device_rl);
        mHasDeviceLayout = view.findViewById(R.id.binded_device_ll);
        mNoCarCodeLayout = view.findViewById(R.id.no_bind_car_code_ll);
        mHasCarCodeLayout = view.findViewById(R.id.bind_car_code_rl);
        mImageWarningIcon = view.findViewById(R.id.device_warning_icon);
        mDeviceWarningll = view.findViewById(R.id.device_warnings_ll);

        mShowOrHideDownDevice = view.findViewById(R.id.modlue_control_txt);
        mDownDeviceInfo = view.findViewById(R.id.down_device_control);
        mShowOrHideFamily = view.findViewById(R.id.i_grant_show_or_hide);
        mBanner = view.findViewById(R.id.convenientBanner);
        mProductImg = view.findViewById(R.id.product_src_show_im);
        mProductName = view.findViewById(R.id.product_name_tt);
        mBanner.setPointViewVisible(true);
        mCarPlate = view.findViewById(R.id.car_plate_intell_txt);
        mPhone = view.findViewById(R.id.bind_car_code_phone_txt);
        mTextNotBind = view.findViewById(R.id.txt_can_not_bind);
        mCarCodeSetting = view.findViewById(R.id.icon_settings_carcode);
        TextView bindCodeNow = view.findViewById(R.id.bind_car_code_txt);
        mProductTitleName = view.findViewById(R.id.product_title);

        mAlbumImg.setOnClickListener(this);
        mCaptureImg.setOnClickListener(this);
        mTrackImg.setOnClickListener(this);
        mSettingsImg.setOnClickListener(this);
        recharge_recorder_main.setOnClickListener(this);
        pickPerson_recorder_main.setOnClickListener(this);
        mBindeDeviceEntry.setOnClickListener(this);
        navigation_recorder_main.setOnClickListener(this);
        mShowOrHideDownDevice.setOnClickListener(this);
        mShowOrHideFamily.setOnClickListener(this);
        mScanImg.setOnClickListener(this);
        bindCodeNow.setOnClickListener(this);
        mCarCodeSetting.setOnClickListener(this);
        mDeviceWarningll.setOnClickListener(this);
        view.findViewById(R.id.noNet_btn).setOnClickListener(this);
        view.findViewById(R.id.miniset_btn).setOnClickListener(this);
        view.findViewById(R.id.pic_btn).setOnClickListener(this);
        mBanner.setOnPageChangeListener(this);
        if (getCurrentUser() != null) {
            initLocation();
        }
        mSafeHandler = new SafeHandler(this);
        initFamily();
    }


    /**
     * Restores the stored car code first, then starts the authorized-list request, then queues the
     * banner load on the handler.
     */
    @Override
    protected void initData() {
        super.initData();
        initMoveCode();
        setWarningTips();
        sendMessageLoadGrantFamily();
        messageWithBannerContent();
    }

    private void setWarningTips() {
        getBaseControl();
    }

    /**
     * Casts the host activity, so a host that is not MainActivity throws ClassCastException, and a
     * detached fragment gets null.
     */
    public MainActivity getBaseControl() {
        return (MainActivity) getActivity();
    }

    //车牌 手机号初始化
    private void initMoveCode() {
        String phoneCar = SpUtils.getMoveCarInfo(getActivity(), getCarPhoneKey());
        String carPlate = SpUtils.getMoveCarInfo(getActivity(), getCarPlateKey());
        if (TextUtils.isEmpty(phoneCar) && TextUtils.isEmpty(carPlate)) {
            showCarCodeView(false);
        } else {
            showCarCodeView(true);
            initCarCodeInfo(phoneCar, carPlate);
        }
    }

    //初始化界面数据
    private void initFamily() {
        // Vertical grid with FAMILY_COLUMN spans; the adapter is handed this fragment as well as
        // the activity.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), FAMILY_COLUMN, LinearLayoutManager.VERTICAL, false);
        if (null != mFamilyRecyclerView) {
            mFamilyRecyclerView.setLayoutManager(manager);
            mAdapter = new GrantFamilyAdapter(getActivity(), this);
            mFamilyRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Builds the options and fills them through initOption before they are handed to the client,
     * then starts locating with this fragment as listener.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为 AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        // 设置定位监听
        locationClient.setLocationListener(this);
        //初始化默认参数
        initOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Asks for a single fix that includes an address and allows a cached location to be used.
     */
    private void initOption() {
        //获取地址
        locationOption.setNeedAddress(true);
        locationOption.setLocationCacheEnable(true);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(5000);
        //只定位一次
        locationOption.setOnceLocation(true);
    }

    /**
     * Device info is re-read on every resume, so a device bound or unbound on another screen
     * changes the layout when the user comes back. The host toolbar is hidden while this screen
     * shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        mBanner.startTurning();//开始播放轮播
        deviceInfo = SpUtils.getInstance().getDeviceInfo(getContext());//获取当前设备信息
        ((MainActivity) getActivity()).getToolBar().setVisibility(View.GONE);//隐藏headerbar
        showbig();//切换显示有无设备的布局
        initHeadProductInfo();//加载顶部自定义产品
    }

    /**
     * Only queues LOAD_BANNER_CONTENT; SafeHandler makes the actual request. Nothing is sent if
     * the handler does not exist yet.
     */
    private void messageWithBannerContent() {
        if (mSafeHandler != null) {
            mSafeHandler.sendEmptyMessage(LOAD_BANNER_CONTENT);
        }
    }

    private void sendMessageLoadGrantFamily() {
        loadAuthorizedList();//加载授权列表
    }

    /**
     * Exactly one of the two layouts is visible: the no-device layout when deviceInfo is null,
     * otherwise the bound-device layout.
     */
    private void showbig() {
        if (null == deviceInfo) {
            mNoDeviceLayout.setVisibility(View.VISIBLE);
            mHasDeviceLayout.setVisibility(View.GONE);
        } else {
            mNoDeviceLayout.setVisibility(View.GONE);
            mHasDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载产品顶部设备
     */

    private void initHeadProductInfo() {
        L.ec(TAG, "initHeadProductInfo -> " + deviceInfo);
        if (deviceInfo != null && deviceInfo.getModelBanner() != null) {
            mProductName.setText(deviceInfo.getModelBanner().getName());
            Glide.with(this).load("http://dfs.backend.example:9888/" + deviceInfo.getModelBanner().getImage()).into(mProductImg);
        }
    }

    /**
     * Stops the carousel that onResume started, so it does not keep turning while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        mBanner.stopTurning();//停止播放
    }

    /**
     * Most entries just start an activity, and several ids share a target. Only bind_car_code_txt
     * and icon_settings_carcode wait for a result, using different request codes so
     * onActivityResult can tell them apart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_recorder_main:
                startActivity(new Intent(getContext(), AlbumActivity.class));
                break;
            case R.id.i_grant_show_or_hide:
                hideOrShowMoreFamilys();//授权列表展开或收起
                break;
            case R.id.capture_recorder_main:
                startActivity(new Intent(getContext(), TakeVideoAndImgActivity.class));//相片视频
                break;
            case R.id.track_recorder_main:
                startActivity(new Intent(getContext(), TrackActivity.class));  //轨迹
                break;
            case R.id.settings_recorder_main:
                startActivity(new Intent(getActivity(), DeviceSettingActivity.class));
                break;
            case R.id.recharge_recorder_main:
                startActivity(new Intent(getContext(), RechargeActivity.class));//充值商店
                break;
            case R.id.pickPerson_recorder_main:
                startActivity(new Intent(getContext(), PickPersonActivity.class));
                break;
            case R.id.navigation_recorder_main:
                startActivity(new Intent(getActivity(), NavigationActivity.class));
                break;
            case R.id.noNet_btn:
                startActivity(new Intent(getActivity(), SeachMiniActivity.class));
                break;
            case R.id.scan_top_entry:
                startActivity(new Intent(getActivity(), BindCarActivity.class));
                break;
            case R.id.miniset_btn:
                startActivity(new Intent(getContext(), MiniSetActivity.class));
                break;
            case R.id.pic_btn:
                startActivity(new Intent(getContext(), AlbumActivity.class));
                break;
            case R.id.bind_device_txt:
                startActivity(new Intent(getActivity(), BindCarActivity.class));
                break;
            case R.id.bind_car_code_txt:
                startActivityForResult(new Intent(getActivity(), BindCarActivity.class), REQUEST_CODE_FOR_CARCODE);
                break;
            case R.id.device_warnings_ll:
                startWarningPage();
                break;
            case R.id.modlue_control_txt://控制模块显示与否
                // Showing is immediate, with an in-animation. Hiding starts the out-animation and
                // posts DELAYED, so SafeHandler sets the panel to GONE after DELAYED_TIMES; hiding
                // at once would cut the animation off.
                if (mDownDeviceInfo.getVisibility() != View.VISIBLE) {
                    mDownDeviceInfo.setVisibility(View.VISIBLE);
                    mDownDeviceInfo.setAnimation(AnimationUtils.makeInAnimation(getActivity(), false));
                    mShowOrHideDownDevice.setText(getString(R.string.hide));
                } else {
                    mDownDeviceInfo.setAnimation(AnimationUtils.makeOutAnimation(getActivity(), true));
                    mSafeHandler.sendEmptyMessageDelayed(DELAYED, DELAYED_TIMES);
                    mShowOrHideDownDevice.setText(getString(R.string.expand_txt));
                }
                break;
            case R.id.icon_settings_carcode://汽车码管理
                startActivityForResult(new Intent(getActivity(), BindCarInfoActivity.class), UNBIND_ACTION);
                break;
            default:
                break;
        }
    }

    /**
     * 开始安防页面
     */

    private void startWarningPage() {
        Intent intent = new Intent();
        intent.setClass(getContext(), MyDeviceWarningActivity.class);
        startActivity(intent);

        MainActivity activity = (MainActivity) getActivity();
        mImageWarningIcon.setVisibility(View.GONE);
    }

    /**
     * Collapsing asks the adapter for a partial list; expanding hands originalDatas back. Before
     * the first successful load, originalDatas is null and that null is what setDatas receives.
     */
    private void hideOrShowMoreFamilys() {
        if (!isHide) {
            mAdapter.showPartDatas();
            mShowOrHideFamily.setText(getString(R.string.expand_txt));
            isHide = true;
        } else {
            isHide = false;
            mAdapter.setDatas(originalDatas);
            mShowOrHideFamily.setText(getString(R.string.hide));
        }
    }


    /**
     * 初始车牌号 电话
     */

    private void initCarCodeInfo(String phone, String carPlate) {
        if (mPhone != null) {
            mPhone.setText(phone);
        }
        if (mCarPlate != null) {
            mCarPlate.setText(carPlate);
        }
    }


    /**
     * The two pairs of views always take opposite visibilities: bound layout plus settings icon,
     * or unbound layout plus the "can not bind" text.
     */
    private void showCarCodeView(boolean weatherHasCarCode) {
        if (weatherHasCarCode) {
            mHasCarCodeLayout.setVisibility(View.VISIBLE);
            mCarCodeSetting.setVisibility(View.VISIBLE);
            mNoCarCodeLayout.setVisibility(View.GONE);
            mTextNotBind.setVisibility(View.GONE);
        } else {
            mHasCarCodeLayout.setVisibility(View.GONE);
            mCarCodeSetting.setVisibility(View.GONE);
            mNoCarCodeLayout.setVisibility(View.VISIBLE);
            mTextNotBind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled screen leaves the current views as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_CARCODE:
                    // A successful bind without data falls back to the unbound layout. With data,
                    // the extras are shown and saved, so initMoveCode can restore them on the next
                    // initData.
                    if (data != null) {
                        showCarCodeView(true);
                        mCarPlate.setText(data.getStringExtra("plate"));
                        mPhone.setText(data.getStringExtra("phone"));
                        saveBindMoveCarLocal(data.getStringExtra("phone"), data.getStringExtra("plate"), data.getStringExtra("moveCarcode"));
                    } else
                        showCarCodeView(false);
                    break;
                case REQUEST_CODE_FOR_GRANT_FAM:
                    loadAuthorizedList();
                    break;
                // Switches the view to unbound; the stored phone and plate keys are not touched
                // here.
                case UNBIND_ACTION:
                    showCarCodeView(false);
                    break;
            }
        }
    }


    /**
     * 保存车辆信息
     */
    private void saveBindMoveCarLocal(String phone, String carPlate, String carId) {

        SpUtils.saveMoveCarInfo(getContext(), getCarPhoneKey(), phone);
        SpUtils.saveMoveCarInfo(getContext(), getCarPlateKey(), carPlate);
        SpUtils.saveMoveCarInfo(getContext(), getMoveCodeKey(), carId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Only the first callback is acted on, and isfirst is never reset, so each fragment instance
     * reports its position at most once.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {//定位信息
        if (isfirst) {
            sendAddress(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            isfirst = false;
        }
    }

    //发送地理信息
    private void sendAddress(double latitude, double longitude) {
        WXApi.getInstance().sendAddress(getUuid(), longitude + "", latitude + "", new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }
        });
    }

    /**
     * Position indexes into mBannders, the same list setBanner gave the carousel; before any
     * banner has loaded the list is empty and the title is left alone.
     */
    @Override
    public void onPageSelected(int position) {
        if (mBannders != null && mBannders.size() > 0) {
            mProductTitleName.setText(mBannders.get(position).getName());
        }
    }

    /**
     * Holds the fragment only weakly. The fragment field is filled at the start of handleMessage
     * and cleared at the end, so helper methods that read it work only while a message is being
     * handled.
     */
    static class SafeHandler extends Handler {

        RecorderFragmentMain fragment;
        WeakReference<RecorderFragmentMain> fragmentRef;

        SafeHandler(RecorderFragmentMain fragment) {
            fragmentRef = new WeakReference<RecorderFragmentMain>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been garbage-collected, the message is dropped.
            fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case DELAYED:
                    fragment.mDownDeviceInfo.setVisibility(View.GONE);
                    break;
                case LOAD_BANNER_CONTENT:
                    // Runs while fragment is set. The request's callback later posts
                    // SET_PRODUCT_BANNER back here, and that message resolves the weak reference
                    // again.
                    loadBannerContent();
                    break;
                case SET_PRODUCT_BANNER:
                    // The instanceof check also rejects a null obj, so a response with no data
                    // never reaches setBanner.
                    if (msg.obj instanceof List) {
                        List<ProductBanner> data = (List<ProductBanner>) msg.obj;
                        setBanner(data);
                    }
                    break;
                case START_WARING_PAGE:
                    fragment.startWarningPage();
                    break;
            }
            // Cleared so the handler keeps no strong reference to the fragment between messages.
            fragment = null;
        }

        /**
         * Requests the banner list with the user's uuid and parses it with Gson on the callback's
         * parse step. The result is sent back as a message instead of touching views here. Errors
         * are ignored.
         */
        private void loadBannerContent() {
            if (fragment != null) {
                OkHttpUtils.get().url("http://app.backend.example/carwalk/banner/model/app").addParams("uuid", fragment.getUuid()).tag(this).build().execute(new BaseCallBack<Result<List<ProductBanner>>>() {
                    @Override
                    public Result<List<ProductBanner>> parseNetworkResponse(Response response, int id) throws Exception {
                        return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<List<ProductBanner>>>() {
                        }.getType());
                    }

                    @Override
                    public void onResponse(Result<List<ProductBanner>> response, int id) {
                        // Message.obtain takes a message from the shared pool instead of
                        // allocating a new one.
                        Message msg = Message.obtain();
                        msg.obj = response.getData();
                        msg.what = SET_PRODUCT_BANNER;
                        SafeHandler.this.sendMessage(msg);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
            }
        }

        //设置banner的图片
        private void setBanner(List<ProductBanner> data) {
            // A final local copy is needed because the anonymous creator may build holders after
            // handleMessage has set this.fragment to null.
            final RecorderFragmentMain fragment = this.fragment;
            if (!data.isEmpty()) {
                fragment.mProductTitleName.setText(data.get(0).getName());
            }
            fragment.mBannders = (ArrayList<ProductBanner>) data;
            fragment.mBanner.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder(View itemView) {
                    return new NetWorkImageHolderView(itemView, fragment.getActivity());
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_of_banner;
                }
            }, data).setPageIndicator(new int[]{R.drawable.ic_banner_indicator, R.drawable.ic_banner_indicator_focused});
        }


    }

    /**
     * Scroll callbacks have empty bodies; only page selection matters here.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    /*获取授权列表*/
    private void loadAuthorizedList() {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", getUuid());
        OkHttpUtils.postString().url("http://app.backend.example/carwalk/accompany/authorize/list")
                .content(JsonUtils.objectToString(params)).mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().execute(new BaseCallBack<Result<List<VideoContact>>>() {

            @Override
            public Result<List<VideoContact>> parseNetworkResponse(Response response, int id) throws Exception {
                Result<List<VideoContact>> result = JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<List<VideoContact>>>() {
                }.getType());
                return result;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.e("我授权的用户列表请求异常:" + e.toString());
            }

            @Override
            public void onResponse(Result<List<VideoContact>> response, int id) {
                L.e("response=" + response);
                if (response.getData() != null) {
                    originalDatas = (ArrayList<VideoContact>) response.getData();
                    if (mAdapter != null) {
                        // The toggle appears once there are at least four entries, for example 5
                        // shows it and 3 hides it. INVISIBLE keeps its space in the layout.
                        if (response.getData().size() >= 4) {
                            mShowOrHideFamily.setVisibility(View.VISIBLE);
                        } else {
                            mShowOrHideFamily.setVisibility(View.INVISIBLE);
                        }
                        mAdapter.setDatas(response.getData());
                    }
                }
            }
        });
    }

}
