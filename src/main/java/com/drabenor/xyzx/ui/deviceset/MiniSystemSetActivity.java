/*
 * Lets the user view and change two device settings, the parking guard level and the G-sensor
 * level, and format the SD card, all through MiniAPi requests. Each onResume asks the device to
 * enter setting mode. On success it starts a heartbeat if the screen is still resumed, then
 * fetches every camera setting and parses them into setmap. It then posts messages 100 and 200 so
 * the handler updates the switches and radio groups. User changes go through setBaohu and
 * setLinmin, which post the same messages, and onPause stops the heartbeat and asks the device to
 * leave setting mode.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.MiniAPi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class MiniSystemSetActivity extends BaseActivity {

    private Switch baohu_swh;
    private RadioGroup baohu_level;
    private Switch lingmin_swh;
    private RadioGroup lingmin_level;
    /**
     * Holds key=value pairs parsed by getsetting; it is never cleared, so entries build up across
     * resumes and a later value for the same key overwrites the earlier one.
     */
    private Map<String, String> setmap = new HashMap<>();
    private RelativeLayout format_sd;
    /**
     * Created together in sendHeart and nulled together in stopHeart, so a null task means no
     * heartbeat is scheduled.
     */
    private Timer heartTimer;
    private TimerTask heartTimerTask;
    /**
     * Last known G-sensor and parking values, written by network callbacks and read by the handler
     * for messages 200 and 100 respectively.
     */
    private String linminValue;
    private String pakingvalue;
    /**
     * True between onResume and onPause; the enter-setting callback reads it so a reply that
     * arrives after onPause does not start a heartbeat.
     */
    private boolean resumed;
    /**
     * Bound to the looper of the thread that builds the activity, so callbacks post here and the
     * widgets are changed on that thread. Message 100 refreshes the parking views from
     * pakingvalue, and 200 refreshes the G-sensor views from linminValue.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // the device may not report this key
                    if (pakingvalue == null) {
                        break;
                    }
                    // A value other than these four leaves the parking views unchanged. "OFF"
                    // hides the level group and unchecks the switch, and any level shows the group
                    // with the matching button checked.
                    switch (pakingvalue) {
                        case "LOW":
                            baohu_level.setVisibility(View.VISIBLE);
                            baohu_swh.setChecked(true);
                            baohu_level.check(R.id.low_baohu);
                            break;
                        case "MIDDLE":
                            baohu_level.setVisibility(View.VISIBLE);
                            baohu_swh.setChecked(true);
                            baohu_level.check(R.id.normal_baohu);
                            break;
                        case "HIGH":
                            baohu_level.setVisibility(View.VISIBLE);
                            baohu_swh.setChecked(true);
                            baohu_level.check(R.id.high_baohu);
                            break;
                        case "OFF":
                            baohu_level.setVisibility(View.GONE);
                            baohu_swh.setChecked(false);
                            break;
                    }
                    break;
                case 200:
                    // the device may not report this key
                    if (linminValue == null) {
                        break;
                    }
                    // Six device levels share three buttons in pairs: LEVEL0/1 low, LEVEL2/3
                    // normal, LEVEL4/5 high. For example, if the device reports LEVEL3 the normal
                    // button is checked, and tapping normal afterwards sends LEVEL2.
                    switch (linminValue) {
                        case "OFF":
                            lingmin_level.setVisibility(View.GONE);
                            lingmin_swh.setChecked(false);
                            break;
                        case "LEVEL0":
                        case "LEVEL1":
                            lingmin_level.setVisibility(View.VISIBLE);
                            lingmin_swh.setChecked(true);
                            lingmin_level.check(R.id.low_linmin);
                            break;
                        case "LEVEL2":
                        case "LEVEL3":
                            lingmin_level.setVisibility(View.VISIBLE);
                            lingmin_swh.setChecked(true);
                            lingmin_level.check(R.id.normal_linmin);
                            break;
                        case "LEVEL4":
                        case "LEVEL5":
                            lingmin_level.setVisibility(View.VISIBLE);
                            lingmin_swh.setChecked(true);
                            lingmin_level.check(R.id.high_linmin);
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mini_set;
    }

    @Override
    protected void initViews() {
        titleView.setText(getResources().getString(R.string.systemset));
        baohu_swh = findViewById(R.id.baohu_swh);
        baohu_level = findViewById(R.id.baohu_level);
        lingmin_swh = findViewById(R.id.linmin_swh);
        lingmin_level = findViewById(R.id.lingmin_level);
        format_sd = findViewById(R.id.format_sd);
        format_sd.setOnClickListener(this);
        // The handler's setChecked calls also fire this listener, so the isPressed test lets only
        // a user touch send a command and keeps a refresh from echoing back to the device. Turning
        // the switch on always requests HIGH.
        baohu_swh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    setBaohu("HIGH");
                } else {
                    setBaohu("OFF");
                }
            }
        });
        // Same touch filter as the parking switch; turning it on always requests LEVEL4, which the
        // handler then shows as the high button.
        lingmin_swh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    setLinmin("LEVEL4");
                } else {
                    setLinmin("OFF");
                }
            }
        });
        baohu_level.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The empty branch means "continue": the handler's check(...) calls reach this
                // listener without any child pressed and are ignored here. The group needs at
                // least three children, because getChildAt(2) is dereferenced.
                if (group.getChildAt(0).isPressed() || group.getChildAt(1).isPressed()
                        || group.getChildAt(2).isPressed()) {
                } else {
                    return;
                }
                // An id outside the three cases leaves level null, and setBaohu returns early on
                // an empty value, so nothing is sent.
                String level = null;
                switch (checkedId) {
                    case R.id.high_baohu:
                        level = "HIGH";
                        break;
                    case R.id.low_baohu:
                        level = "LOW";
                        break;
                    case R.id.normal_baohu:
                        level = "MIDDLE";
                        break;
                }
                setBaohu(level);
            }
        });
        // Mirrors the parking group, but each button sends the lower level of its pair, for
        // example normal sends LEVEL2.
        lingmin_level.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getChildAt(0).isPressed() || group.getChildAt(1).isPressed()
                        || group.getChildAt(2).isPressed()) {
                } else {
                    return;
                }
                String level = null;
                switch (checkedId) {
                    case R.id.high_linmin:
                        level = "LEVEL4";
                        break;
                    case R.id.low_linmin:
                        level = "LEVEL0";
                        break;
                    case R.id.normal_linmin:
                        level = "LEVEL2";
                        break;
                }
                setLinmin(level);
            }
        });
    }

    /**
     * The loading dialog opened here stays up through getsetting and is dismissed there. An error
     * or a non-success reply closes the screen, so its onPause sends the exit request.
     */
    private void getsettingvalue() {
        showLoadingDialog(getResources().getString(R.string.entry_setting));
        MiniAPi.getInstance().enterOrExitSet(MiniAPi.ENTER, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
                Toast.makeText(MiniSystemSetActivity.this, getResources().getString(R.string.entry_fail), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                if (isSuccess(response)) {
                    // getsetting runs even when the screen has paused in the meantime; only the
                    // heartbeat start depends on resumed.
                    if (resumed) {
                        sendHeart(MiniAPi.SETTING);
                    }
                    getsetting();
                } else {
                    dismissLoadingDialog();
                    Toast.makeText(MiniSystemSetActivity.this, getResources().getString(R.string.entry_fail), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Runs on every return to the screen, so each return re-enters setting mode and reloads the
     * values.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        getsettingvalue();
    }

    /**
     * The new value is stored and shown for any response body, because the reply is not passed to
     * isSuccess. On error only the dialog closes, and linminValue keeps its old value.
     */
    private void setLinmin(final String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        showLoadingDialog(getResources().getString(R.string.is_setting));
        MiniAPi.getInstance().setGSensor(value, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                linminValue = value;
                Message message = new Message();
                message.what = 200;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Works like setLinmin, but for the parking guard: message 100 and pakingvalue.
     */
    private void setBaohu(final String level) {
        if (TextUtils.isEmpty(level)) {
            return;
        }
        showLoadingDialog(getResources().getString(R.string.is_setting));
        MiniAPi.getInstance().setParkingGuard(level, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                pakingvalue = level;
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Dismisses the dialog opened in getsettingvalue. An error leaves the stored values and views
     * as they were.
     */
    private void getsetting() {
        MiniAPi.getInstance().getSetting(MiniAPi.CAMERA_ALL, new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                dismissLoadingDialog();
                // Each line is split on "=" and kept only with exactly two parts. For example,
                // "a=b" stores a to b, while "a=b=c" and "a" are skipped. "a=" is also skipped,
                // because split drops the trailing empty string and leaves one part.
                String[] res = response.split("\n");
                L.i("sdasd==========" + res.length);
                for (int i = 0; i < res.length; i++) {
                    L.i(i + "====" + res[i]);
                    String[] strs = res[i].split("=");
                    if (strs.length == 2) {
                        setmap.put(strs[0], strs[1]);
                    }
                }
                // Each field is set before its message is posted, so the handler reads the freshly
                // parsed value. A key missing from setmap gives null, which the handler skips.
                pakingvalue = setmap.get(MiniAPi.PARKING);
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
                linminValue = setmap.get(MiniAPi.GSENSOR);
                Message message1 = new Message();
                message1.what = 200;
                handler.sendMessage(message1);
            }
        });
    }

    /**
     * Returns true only when the reply has at least two characters and the first is '0'. For
     * example, "0\n" is true, "0" is false because its length is 1, and "10" is false.
     */
    private boolean isSuccess(String response) {
        if (response.length() > 1) {
            char res = response.charAt(0);
            L.i("res===" + String.valueOf(res));
            if (String.valueOf(res).equals("0")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so both references are nulled to make the next
     * sendHeart build a new Timer and task.
     */
    private void stopHeart() {
        if (null != heartTimer) {
            heartTimer.cancel();
            heartTimer = null;
        }
        if (null != heartTimerTask) {
            heartTimerTask.cancel();
            heartTimerTask = null;
        }
    }

    /**
     * Schedules only when no task exists, so repeated calls while a heartbeat runs add no second
     * one. The action is fixed by the first call. The task runs on the Timer's background thread
     * at once and then every 15 000 ms, and replies and errors are ignored.
     */
    private void sendHeart(final String action) {
        if (null == heartTimer) {
            heartTimer = new Timer();
        }
        if (null == heartTimerTask) {
            heartTimerTask = new TimerTask() {
                @Override
                public void run() {
                    MiniAPi.getInstance().sendHeart(action, new StringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                        }
                    });
                }
            };
            heartTimer.schedule(heartTimerTask, 0, 15 * 1000);
        }
    }


    /**
     * The base class also receives every click before the format row is handled.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.format_sd:
                // The empty title string and the cancel listener that does nothing leave just the
                // message with two buttons; cancel simply closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.formatsd_text))
                        .setNegativeButton(getResources().getString(R.string.cancledialog), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //执行格式话sd卡的操作
                                showLoadingDialog(getResources().getString(R.string.is_formatting));
                                // The success toast appears only when isSuccess accepts the reply.
                                // Any other reply or an error just closes the loading dialog.
                                MiniAPi.getInstance().formatSd(new StringCallBack() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        dismissLoadingDialog();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        dismissLoadingDialog();
                                        if (isSuccess(response)) {
                                            ToastUtils.showToast(getResources().getString(R.string.format_Success));
                                        }
                                        L.i("正在格式化SD卡===" + response);
                                    }
                                });
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * The heartbeat is stopped before the EXIT request is sent, and both of its callbacks are
     * ignored. This pairs with the ENTER request sent from onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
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
    }


}
