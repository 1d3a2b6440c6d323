/*
 * Shows and changes a device's sound-recording switch and video resolution over MiniAPi. Each
 * onResume sends ENTER, and a successful reply (first character "0") triggers one getSetting call
 * whose "key=value" lines fill both controls. While resumed, a heartbeat in SETTING mode repeats
 * every 10 seconds. onPause stops the heartbeat and sends EXIT. Network callbacks only store the
 * new value in voiceValue or videoQualityValue and post a message, and the handler applies it to
 * the widgets.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.MiniAPi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.L;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 视频设置页
 */
public class VideoSetActivity extends BaseActivity {

    private Switch voice_swh;
    private RadioGroup video_level;

    private static final int SET_VOICE = 0x100;
    private static final int SET_VIDEO_LEVEL = 0x200;

    private String videoQualityValue;
    private String voiceValue;
    private Timer heartTimer;
    private TimerTask heartTimerTask;
    private boolean resumed;

    private Map<String,String> setmap = new HashMap<>();

    /**
     * Bound to the looper of the thread that builds the activity. Callbacks set a value field
     * first and then post the matching what-code, so the value is ready when handleMessage reads
     * it. Values other than ON/OFF or 720P30/1080P30 leave the widget as it is.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SET_VOICE:
                    L.i("voiceValue=========="+voiceValue);
                    if (voiceValue == null) {
                        break;
                    }
                    switch (voiceValue){
                        case "ON":
                            voice_swh.setChecked(true);
                            break;
                        case "OFF":
                            voice_swh.setChecked(false);
                            break;
                    }
                    break;
                case SET_VIDEO_LEVEL:
                    L.i("videoQualityValue=========="+videoQualityValue);
                    if (videoQualityValue == null) {
                        break;
                    }
                    switch (videoQualityValue){
                        case "720P30":
                            video_level.check(R.id.video_sevenP);
                            break;
                        case "1080P30":
                            video_level.check(R.id.video_eigthP);
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_set;
    }

    @Override
    protected void initViews() {
        titleView.setText(getResources().getString(R.string.videoset));
        voice_swh = findViewById(R.id.voice_swh);
        video_level = findViewById(R.id.video_level);

        // setChecked calls from the handler also fire this listener. The isPressed check lets only
        // a user tap send a request, so values loaded from the device are not sent back.
        voice_swh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!compoundButton.isPressed()) {
                    return;
                }
                if (isChecked) {
                    SetVoice("ON");
                }else{
                    SetVoice("OFF");
                }
            }
        });

        video_level.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only a press on one of the first two radio children counts as a user change. An
                // id that matches neither case leaves level null, and setVideoLevel ignores it.
                if(radioGroup.getChildAt(0).isPressed()||radioGroup.getChildAt(1).isPressed()){
                    String level=null;
                    switch (checkedId){
                        case  R.id.video_sevenP:
                            level="720P30";
                            break;
                        case  R.id.video_eigthP:
                            level="1080P30";
                            break;
                    }
                    setVideoLevel(level);
                }
            }
        });
    }

    //开关声
    private void SetVoice(final String voice) {
        // Empty or null input returns before the loading dialog is shown. On error the dialog is
        // dismissed but the switch keeps its new state.
        if (TextUtils.isEmpty(voice)) {
            return;
        }
        showLoadingDialog(getResources().getString(R.string.is_setting));
        MiniAPi.getInstance().setSoundRecord(voice, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                // The confirmed value is stored and re-applied through the handler. The listener
                // ignores this because the switch is not pressed.
                voiceValue=voice;
                Message msg=new Message();
                msg.what=SET_VOICE;
                handler.sendMessage(msg);
            }
        });
    }


    //设置清晰度
    private void setVideoLevel(final String level){
        if (TextUtils.isEmpty(level)) {
            return;
        }
        showLoadingDialog(getResources().getString(R.string.is_setting));
        MiniAPi.getInstance().setVideores(level, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                // Same flow as SetVoice: the confirmed level is re-checked on the radio group
                // through the handler.
                videoQualityValue=level;
                Message msg=new Message();
                msg.what=SET_VIDEO_LEVEL;
                handler.sendMessage(msg);
            }
        });
    }

    //进入视频设置
    private void getsettingvalue(){
        // Either failure path shows entry_fail and finishes the activity. After success the
        // loading dialog stays open until getsetting dismisses it.
        showLoadingDialog(getResources().getString(R.string.entry_setting));
        MiniAPi.getInstance().enterOrExitSet(MiniAPi.ENTER, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                Toast.makeText(VideoSetActivity.this,getResources().getString(R.string.entry_fail),Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                if(isSuccess(response)){
                    // The reply can arrive after onPause, so the heartbeat starts only if the
                    // activity is still resumed.
                    if (resumed) {
                        sendHeart(MiniAPi.SETTING);
                    }
                    getsetting();
                }else{
                    dismissLoadingDialog();
                    Toast.makeText(VideoSetActivity.this,getResources().getString(R.string.entry_fail),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    //获取默认配置值
    private void getsetting(){
        MiniAPi.getInstance().getSetting(MiniAPi.CAMERA_ALL, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                // Each line is split on "=". Only lines with exactly two parts are kept:
                // "CAMERA_SOUND=ON" is stored, "a=b=c" gives three parts and is skipped, and "a="
                // gives one part because the trailing empty part is dropped. setmap is never
                // cleared, so keys from earlier entries stay unless a new line overwrites them.
                String[] array=response.split("\n");
                L.i("sdasd=========="+array.length);
                for (int i = 0; i < array.length; i++) {
                    L.i(i+"===="+array[i]);
                    String[] a=array[i].split("=");
                    if(a.length==2){
                        setmap.put(a[0],a[1]);
                    }
                }

                // A key missing from the reply yields null, and the handler then leaves that
                // widget unchanged.
                voiceValue=setmap.get(MiniAPi.CAMERA_SOUND);
                Message msg=new Message();
                msg.what=SET_VOICE;
                handler.sendMessage(msg);
                videoQualityValue=setmap.get(MiniAPi.CAMERA_VIDEO);
                Message msg2=new Message();
                msg2.what=SET_VIDEO_LEVEL;
                handler.sendMessage(msg2);

            }
        });
    }


    /**
     * The reply must be at least two characters long and start with '0'. "0,ok" passes, while "0"
     * alone and "1..." fail.
     */
    private boolean isSuccess(String response){
        if(response.length()>1){
            return "0".equals(String.valueOf(response.charAt(0)));
        }else{
            return  false;
        }
    }

    /**
     * Nulls both fields after cancelling, so a later sendHeart builds a new Timer and task. A
     * cancelled Timer cannot schedule again.
     */
    private void stopHeart() {
        if (heartTimer != null) {
            heartTimer.cancel();
            heartTimer = null;
        }
        if (heartTimerTask != null) {
            heartTimerTask.cancel();
            heartTimerTask = null;
        }
    }

    /**
     * Runs once right away and then every 10000 ms. Because the existing task is reused, repeated
     * calls never stack a second heartbeat.
     */
    private void sendHeart(String model) {
        if (heartTimer == null) {
            heartTimer = new Timer();
        }
        if (heartTimerTask == null) {
            heartTimerTask = new HeartTimerTask(VideoSetActivity.this, model);
            heartTimer.schedule(heartTimerTask, 0, 10000);
        }
    }

    /**
     * Static and holds the activity only weakly, so a running timer does not keep a destroyed
     * activity in memory. Heartbeat replies and errors are ignored.
     */
    static class HeartTimerTask extends TimerTask {
        private WeakReference<VideoSetActivity> weakReference;
        private String model;

        public HeartTimerTask(VideoSetActivity activity, String model) {
            weakReference = new WeakReference<>(activity);
            this.model = model;
        }

        @Override
        public void run() {
            VideoSetActivity activity = weakReference.get();
            if (activity != null) {
                MiniAPi.getInstance().sendHeart(model, new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Re-enters setting mode and reloads the values each time the activity comes back to the
        // front.
        getsettingvalue();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before EXIT is sent so that a late ENTER reply does not restart the heartbeat.
        resumed = false;
        stopHeart();
        MiniAPi.getInstance().enterOrExitSet(MiniAPi.EXIT, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending SET_VOICE and SET_VIDEO_LEVEL messages so they do not touch views
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        stopHeart();
    }
}
