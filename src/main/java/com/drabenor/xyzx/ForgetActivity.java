/*
 * Runs a password-reset screen that works either by phone number or by email, chosen by the
 * integer "type" intent extra. The user types the phone or email, asks for a verification code,
 * then sends the code with a new password. Taps are checked on the UI side and turned into empty
 * messages for SafeHandler, whose methods call WXApi and read the JSON reply's "errorCode", where
 * "1000" means success. The phone, code, password, phonecode and tcu fields are written by onClick
 * and the country picker and later read by the handler. initViews must run before any tap, since
 * it creates the views' listeners and the handler.
 */
package com.drabenor.xyzx;

import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.bean.PhoneCountry;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.TextViewTimeCountUtil;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.PhonePopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private EditText reset_phone, reset_code, reset_password;
    private TextView reset_getcode, reset_btn;
    private ImageView email_type;
    /**
     * Mode values compared against the "type" extra; the message codes below use separate values 2
     * to 5 so they can share one handler switch.
     */
    private static final int TYPE_PHONE = 0, TYPE_EMAIL = 1;
    private static final int GET_VERTI_PHONE = 2, GET_VERTI_EMAIL = 3;
    private static final int RESET_PWD_PHONE = 4, RESET_PWD_EMAIL = 5;
    /**
     * Rebuilt on every valid code request and null until the first one, which is why onDestroy
     * checks it before stopping it.
     */
    private TextViewTimeCountUtil tcu;
    private int type;
    private SafeHandler mSafeHandler;
    /**
     * Snapshot of the inputs taken in onClick; the handler reads them when its message runs, not
     * when the button was pressed.
     */
    private String phone, code, password;
    private LinearLayout chose_contry, parent;
    private PhonePopupWindow phonePopupWindow;
    private ImageView phoneimg;
    private TextView phonenumber;
    /**
     * Dialing code sent with a phone code request; stays "86" until a country is picked from the
     * popup and is read only by getPhoneCode.
     */
    private String phonecode = "86";
    private ArrayList<PhoneCountry> phoneCountries;
    private ToggleButton mViewPwd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget;
    }

    @Override
    protected void initViews() {
        if (titleView != null) {
            titleView.setText(getResources().getString(R.string.resetpwd_now));
        }
        findView();
        // A missing extra gives 0, the phone mode; a value other than 0 or 1 shows the phone
        // layout but makes the code and reset taps do nothing, because onClick only branches on
        // those two.
        type = getIntent().getIntExtra("type", 0);
        if (type == TYPE_EMAIL) {
            chose_contry.setVisibility(View.GONE);
            email_type.setVisibility(View.VISIBLE);
            // In email mode the same reset_phone field holds the email address, so every later use
            // of phone is the email string.
            reset_phone.setHint(getResources().getString(R.string.input_email));
        } else {
            email_type.setVisibility(View.GONE);
            chose_contry.setVisibility(View.VISIBLE);
        }
        // Created after the mode is set; taps that send messages rely on it being non-null, so it
        // must exist before the user can interact.
        mSafeHandler = new SafeHandler(this);
    }

    private void findView() {
        reset_phone = findViewById(R.id.reset_phone);
        reset_code = findViewById(R.id.reset_code);
        reset_password = findViewById(R.id.reset_password);
        reset_getcode = findViewById(R.id.reset_getcode);
        reset_btn = findViewById(R.id.reset_btn);
        email_type = findViewById(R.id.email_type);
        chose_contry = findViewById(R.id.chose_contry);
        parent = findViewById(R.id.parent);
        phoneimg = findViewById(R.id.phoneimg);
        phonenumber = findViewById(R.id.phonenumber);
        mViewPwd = findViewById(R.id.password_eyes);
        // The toggle gets only a checked-change listener, so password visibility is handled in
        // onCheckedChanged rather than in onClick.
        reset_getcode.setOnClickListener(this);
        reset_btn.setOnClickListener(this);
        chose_contry.setOnClickListener(this);
        mViewPwd.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.reset_getcode:
                // Trimmed so stray spaces do not change the length test; for a phone, exactly 11
                // characters are required and no digit check is made, so "1380013800a" passes
                // here.
                phone = reset_phone.getText().toString().trim();
                if (type == TYPE_PHONE) {
                    if (phone.length() == 11) {
                        // A fresh timer is made on each valid tap with 60 * 1000 = 60000 and 1000
                        // and the code button, replacing any earlier one; getPhoneCode or
                        // getEmailCode starts it.
                        tcu = new TextViewTimeCountUtil(this,
                                60 * 1000, 1000, reset_getcode);
                        // The request is posted rather than called directly, so it runs on the
                        // next pass of the handler's looper after this click returns.
                        mSafeHandler.sendEmptyMessage(GET_VERTI_PHONE);
                    } else {
                        ToastUtils.showToast(getResources().getString(R.string.ed_phone_fail));
                    }
                } else if (type == TYPE_EMAIL) {
                    if (!TextUtils.isEmpty(phone)) {
                        tcu = new TextViewTimeCountUtil(this,
                                60 * 1000, 1000, reset_getcode);
                        mSafeHandler.sendEmptyMessage(GET_VERTI_EMAIL);
                    } else {
                        ToastUtils.showToast(getResources().getString(R.string.email_fail));
                    }
                }
                break;
            case R.id.reset_btn:
                // All three inputs are re-read on each tap so edits made since the last attempt
                // are the ones sent.
                phone = reset_phone.getText().toString().trim();
                password = reset_password.getText().toString().trim();
                code = reset_code.getText().toString().trim();
                if (type == TYPE_PHONE) {
                    if (checkVaild()) {
                        mSafeHandler.sendEmptyMessage(RESET_PWD_PHONE);
                    }
                } else if (type == TYPE_EMAIL) {
                    if (checkEmailVaild()) {
                        mSafeHandler.sendEmptyMessage(RESET_PWD_EMAIL);
                    }
                }
                break;
            case R.id.chose_contry:
                showchsoe();
                break;
            case R.id.password_eyes:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing only that one toast: with phone
     * "13800138000", password "abc" and an empty code, the user sees only the too-short password
     * message.
     */
    private boolean checkVaild() {
        if (phone.length() != 11) {
            ToastUtils.showToast(getResources().getString(R.string.ed_phone_fail));
            return false;
        } else if (password.length() < 6) {
            ToastUtils.showToast(getResources().getString(R.string.password_nosix));
            return false;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getResources().getString(R.string.no_code));
            return false;
        } else if (password.contains(" ")) {
            ToastUtils.showToast(getString(R.string.couldnot_contain_empty));
            return false;
        } else if (password.length() > 16) {
            ToastUtils.showToast(getString(R.string.password_more));
            return false;
        }
        return true;
    }

    /**
     * The email path validates format, a minimum password length of 6 and a non-empty code; it has
     * no space or upper-length test.
     */
    private boolean checkEmailVaild() {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getResources().getString(R.string.email_fail));
            return false;
        } else if (!phone.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
            ToastUtils.showToast(getResources().getString(R.string.email_fail));
            return false;
        } else if (password.length() < 6) {
            ToastUtils.showToast(getResources().getString(R.string.password_nosix));
            return false;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getResources().getString(R.string.no_code));
            return false;
        }
        return true;
    }

    private void showchsoe() {
        // The loading dialog is dismissed on both the error and the response path, including a
        // reply whose code is not 1000.
        showLoadingDialog(getResources().getString(R.string.loading));
        WXApi.getInstance().getcountryPhone(new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int i) {
                ToastUtils.showToast(getResources().getString(R.string.net_failed_result));
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(String s, int i) {
                dismissLoadingDialog();
                L.e(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Unlike the handler methods, this reply's code is read as an int; only 1000
                    // builds a picker, and any other code leaves the screen unchanged with the
                    // dialog already closed.
                    int code = jsonObject.getInt("errorCode");
                    if (code == 1000) {
                        String data = jsonObject.getJSONArray("data").toString();
                        phoneCountries = (ArrayList<PhoneCountry>) JsonUtils.stringToList(data, PhoneCountry.class);
                        // Each tap fetches the list again and creates a new popup over parent,
                        // replacing the previous reference.
                        phonePopupWindow = new PhonePopupWindow(ForgetActivity.this, phoneCountries, parent, 1);
                        phonePopupWindow.setOnPhoneListItemListener(new PhonePopupWindow.OnPhoneListItemListener() {
                            @Override
                            public void OnItem(PhoneCountry country) {
                                // A chosen country updates phonecode for the next code request and
                                // the "+code" label, e.g. code "44" shows "+44"; its image string
                                // is passed through EncodeUtils.decodeBase64 to Glide for
                                // phoneimg.
                                phonecode = country.code;
                                phonenumber.setText("+" + country.code);
                                Glide.with(ForgetActivity.this).load(EncodeUtils.decodeBase64(country.image)).into(phoneimg);
                                phonePopupWindow.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages and network callbacks do
     * not keep a closed screen alive.
     */
    private static class SafeHandler extends Handler {
        WeakReference<ForgetActivity> activityRef;
        ForgetActivity activity;

        public SafeHandler(ForgetActivity activity) {
            activityRef = new WeakReference<ForgetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The strong activity field is set only for the duration of one dispatch so the
            // private request methods below can read the input fields synchronously.
            activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case GET_VERTI_PHONE://手机获取验证码
                        getPhoneCode();
                        break;
                    case GET_VERTI_EMAIL://邮箱 获取验证码
                        getEmailCode();
                        break;
                    case RESET_PWD_PHONE://手机重设密码
                        resetPhonePwd();
                        break;
                    case RESET_PWD_EMAIL://邮箱重设密码
                        resetEmailPwd();
                        break;
                }
                // Cleared after dispatch; the request callbacks arrive later, when this field is
                // null again, so each one fetches the activity from activityRef itself.
                activity = null;
            }
        }

        private void resetEmailPwd() {
            activity.showLoadingDialog(activity.getString(R.string.reset_password_now));
            // Sends the email, password and code captured at tap time; the dialog is closed by
            // whichever callback fires.
            WXApi.getInstance().ResetPasswordByEmail(activity.phone, activity.password, activity.code, new StringCallBack() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    // Stops if the activity was collected or is finishing, so no dialog or toast
                    // is touched on a closed screen.
                    ForgetActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    activity.dismissLoadingDialog();
                    ToastUtils.showToast(activity.getResources().getString(R.string.reset_fail));
                }

                @Override
                public void onResponse(String s, int i) {
                    ForgetActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    activity.dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String errorCode = jsonObject.getString("errorCode");
                        // Success closes the screen; any other code, or a reply that is not valid
                        // JSON or lacks "errorCode", shows the generic failure toast and keeps the
                        // form open.
                        if (errorCode.equals("1000")) {
                            ToastUtils.showToast(activity.getResources().getString(R.string.reset_success));
                            activity.finish();
                        } else {
                            ToastUtils.showToast(activity.getResources().getString(R.string.reset_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(activity.getResources().getString(R.string.reset_fail));
                    }
                }
            });
        }

        private void resetPhonePwd() {
            activity.showLoadingDialog(activity.getString(R.string.reset_password_now));
            // Sends the phone number, password and code; phonecode is not part of this request.
            WXApi.getInstance().ResetPassword(activity.phone, activity.password, activity.code, new StringCallBack() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    ForgetActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    activity.dismissLoadingDialog();
                    ToastUtils.showToast(activity.getResources().getString(R.string.reset_fail));
                }

                @Override
                public void onResponse(String s, int i) {
                    ForgetActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    activity.dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String errorCode = jsonObject.getString("errorCode");
                        if (errorCode.equals("1000")) {
                            ToastUtils.showToast(activity.getResources().getString(R.string.reset_success));
                            activity.finish();
                        } else if (errorCode.equals("1203")) {
                            ToastUtils.showToast(activity.getResources().getString(R.string.code_incorrect));
                        } else {
                            ToastUtils.showToast(activity.getResources().getString(R.string.reset_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(activity.getResources().getString(R.string.reset_fail));
                    }
                }
            });
        }

        private void getPhoneCode() {
            // The countdown starts before the request returns, so the button stays locked while
            // waiting. It is ended early only on a network error, an unrecognised code or an
            // unreadable response. "1000" and "1204" leave it running.
            activity.tcu.start();
            // Uses phonecode as set by the country picker or its "86" default, together with the
            // 11-character phone.
            WXApi.getInstance().phoneGetcode(activity.phonecode, activity.phone, 2, new StringCallBack() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    ForgetActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    // This onFinish-then-cancel pair is the same sequence used everywhere in this
                    // class to end the countdown early, here on a network failure.
                    activity.tcu.onFinish();
                    activity.tcu.cancel();
                    ToastUtils.showToast(activity.getResources().getString(R.string.GetCode_FailByNet));
                }

                @Override
                public void onResponse(String s, int i) {
                    ForgetActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String errorCode = jsonObject.getString("errorCode");
                        if (errorCode.equals("1000")) {
                            ToastUtils.showToast(activity.getResources().getString(R.string.GetCode_Success));
                        } else if (errorCode.equals("1204")) {
                            ToastUtils.showToast(activity.getResources().getString(R.string.invalid_user));
                        } else {
                            activity.tcu.onFinish();
                            activity.tcu.cancel();
                            ToastUtils.showToast(activity.getResources().getString(R.string.GetCode_FailByUser));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.tcu.onFinish();
                        activity.tcu.cancel();
                        ToastUtils.showToast(activity.getResources().getString(R.string.GetCode_FailByUser));
                    }
                }
            });
        }

        private void getEmailCode() {
            // Same flow as getPhoneCode but without a dialing code and with no "1204" case, so
            // every code other than "1000" ends the countdown.
            activity.tcu.start();
            WXApi.getInstance().EmailGetcode(activity.phone, 2, new StringCallBack() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    ForgetActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    activity.tcu.onFinish();
                    activity.tcu.cancel();
                    ToastUtils.showToast(activity.getResources().getString(R.string.GetCode_FailByNet));
                }

                @Override
                public void onResponse(String s, int i) {
                    ForgetActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) return;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String errorCode = jsonObject.getString("errorCode");
                        if (errorCode.equals("1000")) {
                            ToastUtils.showToast(activity.getResources().getString(R.string.GetCode_Success));
                        } else {
                            activity.tcu.onFinish();
                            activity.tcu.cancel();
                            ToastUtils.showToast(activity.getResources().getString(R.string.GetCode_FailByUser));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.tcu.onFinish();
                        activity.tcu.cancel();
                        ToastUtils.showToast(activity.getResources().getString(R.string.GetCode_FailByUser));
                    }
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it again.
        if (isChecked) {
            reset_password.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
        } else {
            reset_password.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
        }

        // Moves the cursor to the end after the switch, e.g. for an 8-character password the
        // selection is set to position 8; the cast holds because an EditText's text is editable
        // and so spannable.
        CharSequence text = reset_password.getText();
        if (text != null) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any running countdown so it does not keep updating the code button after the screen
        // is gone.
        if (tcu != null) {
            tcu.onFinish();
            tcu.cancel();
        }
        if (mSafeHandler != null) {
            // A null token removes every pending message, so a queued code or reset request never
            // runs after destruction; replies already in flight are still checked against
            // activityRef and isFinishing.
            mSafeHandler.removeCallbacksAndMessages(null);
        }
    }
}
