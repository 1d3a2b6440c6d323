/*
 * Splash screen that routes to the tutorial, login or main screen, optionally first showing a
 * locally stored advert with a five-second skip countdown. Each onResume replaces the handler and
 * posts INTRODUCE_FIRST. The handler sends first-run users to the tutorial and otherwise checks
 * for a stored advert path. With an advert it shows the image and starts the countdown, whose
 * finish posts TRANST_TO only while the activity is in the foreground; without one it posts
 * TRANST_TO after 1.5 seconds. TRANST_TO checks the first-install flag again, then chooses login
 * or main by whether a current user exists.
 */
package com.drabenor.xyzx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.service.PullAdvertService;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.DateFormatUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.StatusBarUtils;
import com.drabenor.xyzx.utils.TextViewTimeCountUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends EmptyBaseActivity implements View.OnClickListener{

    private static final int TRANST_TO = 1;
    private static final int CHECK_ADVERT = 2;
    private static final int INTRODUCE_FIRST = 3;
    /**
     * True between onResume and onPause; it gates the countdown's automatic move onward, so a
     * countdown that ends in the background does not start the next screen.
     */
    private boolean mFronted;
    private ImageView mShowAdvertis;
    private SkipTimeCount mskiptime;
    private TextView mSkipIcon;
    /**
     * Replaced on every onResume after the previous handler's messages are cleared.
     */
    private Handler safeHandler;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		StatusBarUtils.fullScreenAndTranslateStatusColor(this);
		findView();
	}

    private void findView() {
        mShowAdvertis = findViewById(R.id.advert_img);
        mSkipIcon = findViewById(R.id.skip_icon);
        mSkipIcon.setOnClickListener(this);
        // 5000 ms in total with 1000 ms ticks; it is started only in checkAdvert, when an advert
        // path is stored.
        mskiptime = new SkipTimeCount(null, 5000, 1000, mSkipIcon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_icon:
                // Skipping routes at once instead of waiting for the countdown.
                safeHandler.sendEmptyMessage(TRANST_TO);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mskiptime != null) {
            // onFinish is called directly here to hide the skip view; mFronted is already false
            // after onPause, so this does not post TRANST_TO.
            mskiptime.onFinish();
            mskiptime.cancel();
        }
        if(safeHandler != null)
            safeHandler.removeCallbacksAndMessages(null);
    }


    class SkipTimeCount extends TextViewTimeCountUtil {

        private TextView tv;

        public SkipTimeCount(Context ctx, long millisInFuture, long countDownInterval, TextView tv){
            super(ctx, millisInFuture, countDownInterval, tv);
            this.tv = tv;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rebuilt on every tick from the two string resources placed around the remaining
            // seconds.
            tv.setText(getString(R.string.jump_left).concat(DateFormatUtils.getonlySecond(millisUntilFinished).concat(getString(R.string.jump_right))));
        }

        @Override
        public void onFinish() {
            tv.setVisibility(View.GONE);
            if (mFronted)
                safeHandler.sendEmptyMessage(TRANST_TO);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mFronted = true;
        // Clearing the old handler first stops a TRANST_TO or CHECK_ADVERT left from the previous
        // resume from firing alongside the new chain.
        if (safeHandler != null)
            safeHandler.removeCallbacksAndMessages(null);
        safeHandler = new TransToHandler(this);
        // Restarts the whole routing chain on every resume, so returning to the splash runs the
        // first-install and advert checks again.
        safeHandler.sendEmptyMessage(INTRODUCE_FIRST);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFronted = false;
    }

    private static class TransToHandler extends Handler{

        WeakReference<SplashActivity> activityRef;
        /**
         * Taken from the weak reference on each message and used by the helper methods, which
         * handleMessage calls only when it is non-null.
         */
        SplashActivity activity;

        public TransToHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case TRANST_TO:
                        transtoworkActivity();
                        break;
                    case CHECK_ADVERT:
                        checkAdvert();
                        break;
                    case INTRODUCE_FIRST:
                        gotoToTutorial();
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * An empty FIRST_INSTALL value sends the user to the tutorial and closes the splash;
         * otherwise the advert check follows as a separate message.
         */
        private void gotoToTutorial() {
            //检测是否已显示过引导页
            if(TextUtils.isEmpty(SpUtils.getAdvetiseUri(activity, Constant.FIRST_INSTALL))){
                //直接进入
                Intent intent = new Intent(activity, TutorialActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }else{
                sendEmptyMessage(CHECK_ADVERT);
            }
        }

        private void checkAdvert() {
            // The stored value is treated as a local file path. A non-empty path shows both views
            // and starts the countdown even when the file is missing or Glide is not used for this
            // context.
            String advetiseUri = SpUtils.getAdvetiseUri(activity, "advertise_uri");
            if(!TextUtils.isEmpty(advetiseUri)){
                activity.mShowAdvertis.setVisibility(View.VISIBLE);
                activity.mSkipIcon.setVisibility(View.VISIBLE);
                if (ActivityUtils.isValidContextForGlide(activity)) {
                    L.e("加载本地广告 uri=" + advetiseUri);
                    File file = new File(advetiseUri);
                    if(file.exists()){
                        L.e("加载本地广告 file=");
                        // 用glide设置图片
                        Glide.with(activity)
                                .load(file)
                                .into(activity.mShowAdvertis);
                    }
                }
                activity.mskiptime.start();
            }else{
                L.e("本地无广告 直接跳转下个页面..");
                // Routing goes through the same handler after 1.5 seconds, so onResume or
                // onDestroy can still cancel it.
                activity.safeHandler.sendEmptyMessageDelayed(TRANST_TO, 1500);
            }
            // Started on both branches.
            PullAdvertService.startAdvertService(activity);

        }

        private void transtoworkActivity() {

            // TRANST_TO can come from the skip click or the countdown as well as from checkAdvert,
            // so the first-install check is repeated here.
            if(TextUtils.isEmpty(SpUtils.getAdvetiseUri(activity, Constant.FIRST_INSTALL))){
                Intent intent = new Intent(activity, TutorialActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }else{
                // A null current user goes to login, otherwise to the main screen; each branch
                // finishes the splash so it leaves the back stack.
                if(activity.getCurrentUser() == null) {//未登录
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }else {
                    Intent intent = new Intent(activity, MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }

        }
    }
}
