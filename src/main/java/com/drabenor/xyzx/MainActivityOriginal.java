/*
 * Hosts the main screen: a two-tab FragmentTabHost plus a toolbar that starts hidden, which
 * fragments can fetch and retitle through the public getters and setters. onCreate builds the tab
 * list first and then checks external storage write permission. The tab host is set up once that
 * permission is already held or once the permission result arrives, granted or denied, so itemList
 * must exist before that point. The selected tab index is read from and written back to the App
 * instance's mCurrentTab, so a new instance of this activity reopens the last chosen tab. A
 * main-looper handler runs the delayed update check, and leaving takes two back presses within two
 * seconds.
 */
package com.drabenor.xyzx;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabenor.xyzx.bean.TabItem;
import com.drabenor.xyzx.bean.WarningBean;
import com.drabenor.xyzx.jpush.MyReceiver;
import com.drabenor.xyzx.manager.update.CheckVersionManager;
import com.drabenor.xyzx.ui.RecorderFragmentMain;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.ui.ecall.module.main.fragment.MainFragment;
import com.drabenor.xyzx.ui.mine.MineFragment;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.StatusBarUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.VDVideoPlayer;
import com.drabenor.xyzx.widget.dialog.NormalDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivityOriginal extends EmptyBaseActivity implements NormalDialog.ItemClickListener {

	/**
	 * Null until initTabHostwithWarnings runs after the permission check, so onItemClicked and
	 * getFragmentTabHost can see null before then.
	 */
	FragmentTabHost tabHost;
	/**
	 * Filled by initTabData in display order; an index in this list is the same tab index used by
	 * setCurrentTab and mCurrentTab.
	 */
	private List<TabItem> itemList;
	private BaseCarrierListener mCarrierListener;
	private ImageButton right_img;
	private TextView mToolBarLeftTitle;
	private TextView mToolBarMidleTitle;
	private TextView mToolBarRightTitle;
	private Toolbar mToolBar;
	private WarningBean mWraings = new WarningBean();
	private boolean isWaitingForVideoChatFragment;

    public interface BaseCarrierListener{
		void onWarningMsgListened();
	}

	public void setBaseCarrierListener(BaseCarrierListener mCarrierListener) {
		this.mCarrierListener = mCarrierListener;
	}

    /**
     * Time of the last back press that showed the quit toast; it starts at zero, so the first
     * press always only shows the toast.
     */
    private long exitTime = 0;
	private static final String OFFICE_LABLES = "/carwalk/label/labels";// 标签
    public static final String TAG = MainActivityOriginal.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		L.ec(TAG, "onCreate");
		StatusBarUtils.fullScreenAndTranslateStatusColor(this);
		StatusBarUtils.addStatusViewWithColor(this, R.color.main_stausbar_color);

		mToolBar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolBar);
		initToolBar(mToolBar);
		initTabData();
		checkRuntimePermission();

		// A stored refusal time of -1 means no refusal. Otherwise the check is scheduled only once
		// more than 24 hours (86,400,000 ms) have passed since it. For example, a refusal 23 hours
		// ago skips it, while one 25 hours ago schedules it 5 seconds out.
		long time = SpUtils.getAppUpdateRefusedTime(this, "refused_time");
		long current = System.currentTimeMillis();
		if(time == -1 || (current - time) > 24*60*60*1000){
			// The delay runs on mHandler, and onDestroy clears its pending messages, so leaving
			// within 5 seconds cancels the check.
			mHandler.sendEmptyMessageDelayed(APP_UPDATE, 5000);
		}

	}

	@Override
	public void onItemClicked(NormalDialog dialog, View view) {
		if(tabHost != null){
			// FragmentTabHost tags each fragment with its tab spec id, here the TabItem title
			// string, so this lookup finds a fragment only when that title equals this literal.
			RecorderFragmentMain fragmentMain = (RecorderFragmentMain) getSupportFragmentManager().findFragmentByTag("智能");
			Handler safeHandler = null;
			if(fragmentMain != null){
				safeHandler = fragmentMain.getSafeHandler();
			}
			if (safeHandler != null){
				// Only a click on the go-see view forwards message 9, and only when both the
				// fragment and its handler exist; any other case does nothing.
				if(view.getId() == R.id.go_see_tv){
					Message obtain = Message.obtain();
					obtain.what = 9;
					safeHandler.sendMessage(obtain);
				}
			}

		}
	}

	private void initToolBar(Toolbar toolBar) {
		if(getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		mToolBarMidleTitle = toolBar.findViewById(R.id.title_toolbar);
		mToolBarLeftTitle = toolBar.findViewById(R.id.left_title);
		mToolBarRightTitle = toolBar.findViewById(R.id.right_title);
		right_img = toolBar.findViewById(R.id.right_img);
		mToolBar.setVisibility(View.GONE);
	}

	/**
	 * The order of adds sets the tab order: index 0 is the intelligence tab and index 1 is the
	 * mine tab.
	 */
	private void initTabData() {
		itemList = new ArrayList<TabItem>();
		List<String> tabList = new ArrayList<String>();

		itemList.add(new TabItem(R.drawable.icon_video_recored_normal, R.drawable.icon_video_recored_pressed,
				R.string.intelligence, MainFragment.class, this));  //智能
		tabList.add(getString(R.string.intelligence));

		itemList.add(new TabItem(R.drawable.icon_mine_normal, R.drawable.icon_mine_pressed,
				R.string.main_mine, MineFragment.class, this)); //我的
		tabList.add(getString(R.string.main_mine));
	}

    public FragmentTabHost getFragmentTabHost(){
        return tabHost;
    }

	/**
	 * Must run after initTabData because it iterates itemList; setup with the support fragment
	 * manager lets the host swap each tab's fragment into tabcontent.
	 */
	private void initTabHostwithWarnings() {
		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		tabHost.getTabWidget().setDividerDrawable(null);
		for (int i = 0; i < itemList.size(); i++) {
			TabItem indexPageItem = itemList.get(i);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(indexPageItem.getTitleString()).setIndicator(indexPageItem.getView());
			tabHost.addTab(tabSpec, indexPageItem.getFragmentClass(), null);
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(android.R.color.white));
			// Restores the tab stored on the App instance. If mCurrentTab falls outside 0..1,
			// setCurrentTab is not called here and no TabItem is marked checked.
			if (i == App.getInstance().mCurrentTab) {
				tabHost.setCurrentTab(i);
				indexPageItem.setChecked(true);
			}
		}
		mHandler.sendEmptyMessageDelayed(LOAD_WARING, 1000);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Finds the changed tab by its title string, checks only that item and unchecks
				// the rest, then stores its index back on App.
				for (int i = 0; i < itemList.size(); i++) {
					TabItem indexPageItem = itemList.get(i);
					if (tabId.equals(indexPageItem.getTitleString()))
					{
						indexPageItem.setChecked(true);
						App.getInstance().mCurrentTab = i;
					} else {
						indexPageItem.setChecked(false);
					}
				}
			}
		});
	}

	/**
	 * When the permission is already held the tabs are built at once; otherwise the request is
	 * sent, this returns early, and onRequestPermissionsResult builds them.
	 */
	private void checkRuntimePermission() {
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_PERMISSION_CODE);
			return;
		}
		initTabHostwithWarnings();
	}

	public static final int REQUEST_PERMISSION_CODE = 1001;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    ToastUtils.showToast(getString(R.string.permission_denined_tips));
				}
				// Tabs are built whatever the outcome, including a cancelled request with empty
				// arrays; a denial only adds a toast first.
				initTabHostwithWarnings();
				return;
			}
		}
	}

	public static final int APP_UPDATE = 0x2001;
	public static final int WARING_MSG = 0x2002;
	private static final int YUNXIN_MSG = 0x2004;
	public static final int LOAD_WARING = 0x2003;
	private static final int LOGIN_YUNXIN = 0x2005;
	private static final String DEVICE_WARNINGS = "/carwalk/emergency/tag";
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case APP_UPDATE:
					new CheckVersionManager().checkAppApdate(MainActivityOriginal.this);
					break;
			}
		}
	};

	public void setWaringsPaterns(boolean isPatens) {
		mWraings.setPartners(isPatens);
		mHandler.sendEmptyMessage(WARING_MSG);
	}


	public void setLeftTitle(String title){
		mToolBarLeftTitle.setText(title);
	}

	public TextView getLeftTitle(){
		return mToolBarLeftTitle;
	}
	public void setMidleTitle(String title){
		mToolBarMidleTitle.setText(title);
	}

	public TextView getMidleTitle(){
		return mToolBarMidleTitle;
	}
	public void setRightTitle(String title){
		mToolBarRightTitle.setText(title);
	}
	public TextView getRightTitle(){
		return mToolBarRightTitle;
	}

	public Toolbar getToolBar(){
		return mToolBar;
	}


	public ImageButton getRight_img(){
		return right_img;
	}

	@Override
	public void onBackPressed() {
		// When VDVideoPlayer.backPress reports that it handled the press, the activity neither
		// exits nor records the press time.
		if (VDVideoPlayer.backPress()) {
			return;
		}
		exit();
	}

	private void exit() {
		// Two presses within 2000 ms exit. A first press at time t shows the toast and records t.
		// A second press at t+1500 falls through to the default back handling, while one at t+2500
		// shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showToast(getString(R.string.quit_our_application));
			exitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cancels each notification id recorded in MyReceiver.list, then clears the list so the
		// same ids are not cancelled again on the next resume.
		if(MyReceiver.list.size() != 0) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			if(notificationManager != null) {
				for (int id : MyReceiver.list) {
					notificationManager.cancel(id);
				}
			}

			MyReceiver.list.clear();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		VDVideoPlayer.releaseAllVideos();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Decides by the requested orientation, not by newConfig. In landscape the status bar
		// spacer is removed; in any other orientation it is added again with the main colour.
		if(getRequestedOrientation() ==  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			StatusBarUtils.removeEmptyStatusHight(this);
		}else{
			StatusBarUtils.addStatusViewWithColor(this, R.color.main_stausbar_color);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages, including a not-yet-fired update check, so the handler does not
		// act after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
