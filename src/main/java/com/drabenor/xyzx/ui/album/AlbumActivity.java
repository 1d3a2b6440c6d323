/*
 * Hosts a three-tab album screen of device pictures, videos and locked videos, backed by a
 * ViewPager. Its fragments are created once and kept in fields, so the tab listener and outside
 * callers reach the same instances. Views and the title are set up at once, but the tabs and pager
 * are built only after the external-storage write permission is granted; if it is refused, a toast
 * is shown and the pager stays empty. A back press first lets the picture tab close its preview,
 * then asks for confirmation while either video tab is downloading. On destroy the screen hides
 * the shared title widgets and, in the Mini camera mode, leaves playback and stops the heartbeat.
 */
package com.drabenor.xyzx.ui.album;

import android.Manifest;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.net.MiniAPi;
import com.drabenor.xyzx.ui.adapter.HomeFragmentAdapter;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.widget.CustomViewPager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumActivity extends BaseActivity {
    public final static String TAG = "AlbumActivity";

    private TabLayout mHomeTabView;
    private ViewPager mVpHomeContainer;


    /**
     * Request code for the device Wi-Fi screen. Its result hides the point overlay and records the
     * guide as seen.
     */
    public final static int REQUEST_DEVICE_WIFI = 0x200;
    private RelativeLayout mPointContainer;


    private DevicePictureFragment fragmentPicture;
    private DeviceVideoFragment fragmentVideo;
    private DeviceLockVideoFragment fragmentLock;


    @Override
    protected void initViews() {

        findView();
        initTitle();

        AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        initData();
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        App.toast(AlbumActivity.this.getString(R.string.some_functions_cannot_run_due_to_permission_denied));
                    }
                }).start();

    }


    /**
     * Returns the right-hand title view from the base activity, throwing a RuntimeException rather
     * than returning null.
     */
    public TextView getRititle() {
        if (selectTextView == null) {
            throw new RuntimeException("rightTitle null");
        }
        return selectTextView;
    }


    private void initTitle() {
        if (titleView != null) {
            titleView.setText(getString(R.string.picture_ablum));
        }
        if (selectTextView != null) {
            selectTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The helper guide link is made visible here and routed to onClick, which opens
     * HelperGuideActivity.
     */
    private void findView() {
        mHomeTabView = findViewById(R.id.tab_essence);
        mVpHomeContainer = findViewById(R.id.vp_essence);
        mPointContainer = findViewById(R.id.ponit_rl);

        TextView helperGuide = findViewById(R.id.helper_guide);
        helperGuide.setVisibility(View.VISIBLE);
        helperGuide.setOnClickListener(this);


    }

    /**
     * The fragment fields are filled by initChildFragment during the adapter construction below,
     * before the tab listener that dereferences them is added.
     */
    private void initData() {
        // 初始化 顶部tab数据
        String[] tabelStrings = getResources().getStringArray(R.array.photo_style);
        // Tab titles come from the photo_style array and pair by index with the three fragments: 0
        // is pictures, 1 is videos and 2 is locked videos.
        HomeFragmentAdapter homeFragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), Arrays.asList(tabelStrings), initChildFragment());
        mVpHomeContainer.setAdapter(homeFragmentAdapter);
        // A limit of 2 keeps all three pages alive, so switching tabs does not recreate the
        // fragments.
        mVpHomeContainer.setOffscreenPageLimit(2);
        mHomeTabView.setupWithViewPager(mVpHomeContainer);
        mHomeTabView.setSelectedTabIndicatorColor(getResources().getColor(R.color.essence_tab_text_color_press));
        mHomeTabView.setTabTextColors(getResources().getColor(R.color.essence_tab_text_color_normal),
                getResources().getColor(R.color.essence_tab_text_color_press));

        // On each tab switch, the newly shown fragment updates the shared title bar through
        // changeBaseTitleEvent. The indexes follow the order used in initChildFragment.
        mHomeTabView.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 2) {
                    fragmentLock.changeBaseTitleEvent();
                } else if (tab.getPosition() == 0) {
                    if (fragmentPicture != null) {
                        fragmentPicture.changeBaseTitleEvent();

                    }
                } else if (tab.getPosition() == 1) {
                    fragmentVideo.changeBaseTitleEvent();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Stores each fragment in its field before returning the list, so the getters and
     * onBackPressed see the same instances the pager shows.
     */
    private List<Fragment> initChildFragment() {
        List<Fragment> fragments = new ArrayList<>();
        fragmentPicture = new DevicePictureFragment();
        fragments.add(fragmentPicture);
        fragmentVideo = new DeviceVideoFragment();
        fragments.add(fragmentVideo);
        fragmentLock = new DeviceLockVideoFragment();
        fragments.add(fragmentLock);
        return fragments;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.frament_home;
    }

    @Override
    public void onClick(View v) {
        // Back is simulated by injecting a KEYCODE_BACK press on a new thread, because
        // Instrumentation.sendKeyDownUpSync cannot run on the main thread. Any failure is ignored.
        if (v.getId() == R.id.back_icon_settings) {
            new Thread() {
                public void run() {
                    try {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    } catch (Exception e) {
                    }
                }
            }.start();
        } else if (v.getId() == R.id.helper_guide) {
            Intent intent = new Intent(this, HelperGuideActivity.class);
            startActivity(intent);
        }
    }

    public DevicePictureFragment getDevicePictureFragment() {
        return fragmentPicture;
    }

    public DeviceVideoFragment getDeviceVideoFragment() {
        return fragmentVideo;
    }

    public TabLayout getTabLayout() {
        return mHomeTabView;
    }

    /**
     * Only REQUEST_DEVICE_WIFI is handled, whatever the result code. The point container is hidden
     * and the is_first guide flag is saved as false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DEVICE_WIFI:
                mPointContainer.setVisibility(View.GONE);
                SpUtils.saveGudideInfo(this, "is_first", false);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // An open picture preview takes the back press and closes before anything else happens.
        if (fragmentPicture != null) {
            if (fragmentPicture.hidePreview()) return;
        }

        // While either video fragment reports a download in progress, back asks for confirmation
        // instead of closing.
        if ((fragmentVideo != null && fragmentVideo.isVideoDownLoading)
                || (fragmentLock != null && fragmentLock.isVideoDownLoading)) {
            showDownloadingDialog();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The title widgets and the helper link are hidden on destroy. In the Mini camera mode the
        // screen also leaves playback and stops the heartbeat.
        selectTextView.setVisibility(View.GONE);
        if (Constant.getCameraMode().equals("Mini")) {
            MiniAPi.getInstance().enterOrExitPlayBack(MiniAPi.EXIT, null);
            MiniAPi.getInstance().stopHeart();
        }

        findViewById(R.id.helper_guide).setVisibility(View.GONE);
    }


    /**
     * Sets clickability on every tab view in the strip, which is the TabLayout's first child.
     */
    public void changeTabState(boolean enable) {
        if (mHomeTabView != null) {
            LinearLayout tabStrip = (LinearLayout) mHomeTabView.getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                tabView.setClickable(enable);
            }
        }

    }

    /**
     * The flag is static on CustomViewPager, so every instance of that class shares it. Passing
     * false sets it to true.
     */
    public void changeViewPagerState(boolean enable) {
        CustomViewPager.TABDISALLOW = !enable;
    }

    /**
     * Confirms quitting while a download runs. Cancel only dismisses the dialog; quit dismisses it
     * and finishes the activity.
     */
    public void showDownloadingDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.just_quit));

        builder.setMessage(getString(R.string.task_not_done));

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.just_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }
}
