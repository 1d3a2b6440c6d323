/*
 * Runs the phone sign-up screen inside a host activity, with a dialing-code picker, a
 * verification-code request and the final sign-up. The get-code tap needs an 11-character number.
 * It starts a 60-second countdown on the button and asks WXApi to send a code, and the countdown
 * ends early on a network error or any reply errorCode other than "1000". The register tap checks
 * phone, password and code in checkVaild and sends them with phoneCode. On "1000" it opens
 * WriteCarInfoActivity with the returned data as uuid and finishes the host with the phone and
 * password as its result. The country tap loads a list from the server into a PhonePopupWindow,
 * and a pick from it replaces phoneCode, the label and the flag.
 */
package com.drabenor.xyzx.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.PhoneCountry;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.WriteCarInfoActivity;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.ui.recharge.WebActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.TextViewTimeCountUtil;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.LoadingDialog;
import com.drabenor.xyzx.widget.PhonePopupWindow;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Extra keys: INTENT_UUID carries the sign-up's data string to WriteCarInfoActivity, and
     * INTENT_URL carries the page address to WebActivity.
     */
    public static final String INTENT_UUID = "uuid";
    public static final String INTENT_URL = "url";

    private EditText regiest_phone, regiest_code, regiest_password;
    private TextView xieyi, regiest_getcode, regiest_btn;
    private ToggleButton password_eyes;
    /**
     * Trimmed field values: phone is set on both the get-code and register taps, code and password
     * only on register.
     */
    private String phone, code, password;
    private LoadingDialog dialog;
    /**
     * Countdown on the get-code button; replaced on each valid get-code tap and stopped in
     * onDestroy.
     */
    private TextViewTimeCountUtil timeCounter;
    private LinearLayout chose_contry, parent;
    private ImageView phoneimg;
    private TextView phonenumber;
    /**
     * Dialing code sent with both the code and sign-up requests; this default holds until a
     * country is picked.
     */
    private String phoneCode = "86";
    private PhonePopupWindow phonePopupWindow;
    /**
     * Country list parsed from the last successful fetch.
     */
    private ArrayList<PhoneCountry> phoneCountries;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_phone, container, false);
    }

    @Override
    protected void bindViews(View rootView) {
        xieyi = rootView.findViewById(R.id.xieyi);
        regiest_phone = rootView.findViewById(R.id.regiest_phone);
        regiest_code = rootView.findViewById(R.id.regiest_code);
        regiest_password = rootView.findViewById(R.id.regiest_password);
        regiest_getcode = rootView.findViewById(R.id.regiest_getcode);
        regiest_btn = rootView.findViewById(R.id.regiest_btn);
        password_eyes = rootView.findViewById(R.id.password_eyes);
        chose_contry = rootView.findViewById(R.id.chose_contry);
        parent = rootView.findViewById(R.id.parent);
        phoneimg = rootView.findViewById(R.id.phoneimg);
        phonenumber = rootView.findViewById(R.id.phonenumber);

        regiest_getcode.setOnClickListener(this);
        regiest_btn.setOnClickListener(this);
        chose_contry.setOnClickListener(this);

        password_eyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 如果选中，显示密码
                if (isChecked) {
                    regiest_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    regiest_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = regiest_password.getText();
                if (charSequence != null) {
                    // The cast holds because EditText text is an Editable, which implements
                    // Spannable.
                    Selection.setSelection((Spannable) charSequence, charSequence.length());
                }
            }
        });

        // The transparent highlight avoids a colored box on tap, and the movement method is needed
        // for the span to get clicks.
        xieyi.setHighlightColor(getResources().getColor(android.R.color.transparent));
        xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString ss = new SpannableString(getResources().getString(R.string.xieyitext));
        // The clickable part runs from the seventh character to the end; a tap logs and opens
        // WebActivity with Constant.XIEYIURL.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                L.i("点击协议");
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra(INTENT_URL, Constant.XIEYIURL);
                startActivity(intent);
            }
        }, 6, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        xieyi.setText(ss);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timeCounter != null) {
            timeCounter.onFinish();
            timeCounter.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regiest_getcode:
                phone = regiest_phone.getText().toString().trim();
                // Only the length is checked: exactly 11 characters after trimming; e.g. 12345 is
                // refused with a toast and no request is sent. The countdown starts before the
                // request goes out.
                if (phone.length() == 11) {
                    timeCounter = new TextViewTimeCountUtil(getContext(), 60000L, 1000L, regiest_getcode);
                    timeCounter.start();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.ed_phone_fail), Toast.LENGTH_SHORT).show();
                    break;
                }

                WXApi.getInstance().phoneGetcode(phoneCode, phone, 0, new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure ends the countdown early by running its finish step
                        // and cancelling it, then shows the net-failure toast.
                        timeCounter.onFinish();
                        timeCounter.cancel();
                        ToastUtils.showToast(R.string.GetCode_FailByNet);

                    }


                    @Override
                    public void onResponse(String response, int id) {
                        // An answer after the user has left the screen is dropped.
                        if (!isAdded()) return;
                        L.i("获取验证码 = " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // This local holds the reply's errorCode and shadows the field with
                            // the entered code, which stays unchanged.
                            String code = jsonObject.getString("errorCode");
                            // Only "1000" keeps the countdown running; every other code, listed or
                            // not, ends it early after its toast.
                            switch (code) {
                                case "1000":
                                    ToastUtils.showToast(getString(R.string.GetCode_Success));
                                    break;
                                case "1201":
                                    ToastUtils.showToast(getString(R.string.user_exisit));
                                    timeCounter.onFinish();
                                    timeCounter.cancel();
                                    break;
                                case "1208":
                                    ToastUtils.showToast(getString(R.string.phone_has_sign_up));
                                    timeCounter.onFinish();
                                    timeCounter.cancel();
                                    break;
                                default:
                                    Toast.makeText(getContext(), getResources().getString(R.string.GetCode_FailByUser), Toast.LENGTH_SHORT).show();
                                    timeCounter.onFinish();
                                    timeCounter.cancel();
                                    break;
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks errorCode ends up here and leaves
                            // the countdown running.
                            e.printStackTrace();
                        }

                    }

                });

                break;
            case R.id.regiest_btn:
                phone = regiest_phone.getText().toString().trim();
                password = regiest_password.getText().toString().trim();
                code = regiest_code.getText().toString().trim();
                // checkVaild shows its own toast on failure; break skips the request.
                if (!checkVaild()) {
                    break;
                }
                // A new dialog for each attempt, closed by whichever callback runs.
                dialog = new LoadingDialog(getContext(), getString(R.string.being_registered));
                dialog.show();
                WXApi.getInstance().phoneRegiest(phoneCode, phone, password, code, new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!isAdded()) return;
                        dialog.close();
                        ToastUtils.showToast(getString(R.string.regiest_fail2));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Codes outside the listed ones show no toast; whatever the code, the
                            // dialog is closed after the catch.
                            if (jsonObject.getString("errorCode").equals("1000")) {
                                // "data" holds the new account's uuid, under which its plate is
                                // entered next.
                                Intent intent = new Intent(getContext(), WriteCarInfoActivity.class);
                                intent.putExtra(INTENT_UUID, jsonObject.getString("data"));
                                startActivity(intent);
                                // Started after the next activity; the result carries the number
                                // as typed, without phoneCode.
                                finishAttachActivity();
                            } else if (jsonObject.getString("errorCode").equals("1200")) {
                                ToastUtils.showToast(getString(R.string.regiest_fail));
                            } else if (jsonObject.getString("errorCode").equals("1201")) {
                                ToastUtils.showToast(getString(R.string.user_exisit));
                            } else if (jsonObject.getString("errorCode").equals("1202")) {
                                ToastUtils.showToast(getString(R.string.sms_failed));
                            } else if (jsonObject.getString("errorCode").equals("1203")) {
                                ToastUtils.showToast(getString(R.string.code_incorrect));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.close();
                    }
                });
                break;
            case R.id.chose_contry:
                // The loading dialog stays up until the country request answers, and both
                // callbacks in showchsoe close it.
                dialog = new LoadingDialog(getContext(), getResources().getString(R.string.loading));
                dialog.show();
                showchsoe();
                break;
        }
    }

    /**
     * Checks in order and stops at the first failure with its toast: phone exactly 11 characters,
     * a password present, no space, 6 to 16 characters, then a non-empty code. Example: an
     * 11-character phone with password abc12 and an empty code fails at the length step, since
     * that check comes before the code check.
     */
    private boolean checkVaild() {
        if (phone.length() != 11) {
            ToastUtils.showToast(getString(R.string.ed_phone_fail));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(getString(R.string.password_restricted));
            return false;
        }
        if (password.contains(" ")) {
            ToastUtils.showToast(getString(R.string.couldnot_contain_empty));
            return false;
        }
        if (password.length() < 6) {
            ToastUtils.showToast(getString(R.string.password_nosix));
            return false;
        }
        if (password.length() > 16) {
            ToastUtils.showToast(getString(R.string.password_more));
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getString(R.string.no_code));
            return false;
        }
        return true;
    }

    /**
     * RESULT_OK with the number and password is set only when both were read; it is reached only
     * from a successful sign-up, after checkVaild has passed.
     */
    private void finishAttachActivity() {
        if (phone != null && password != null) {
            Intent intent = new Intent();
            intent.putExtra("register", phone);
            intent.putExtra("reg_password", password);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

    /**
     * Fetches the dialing-code list. Unlike the other replies, errorCode is read with getInt,
     * which also accepts a numeric string such as "1000"; parse failures are caught and the dialog
     * still closes.
     */
    private void showchsoe() {
        WXApi.getInstance().getcountryPhone(new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (!isAdded()) return;
                ToastUtils.showToast(getResources().getString(R.string.net_failed_result));
                dialog.close();
            }

            @Override
            public void onResponse(String response, int id) {
                if (!isAdded()) return;
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("errorCode") == 1000) {
                        // data is a JSON array turned into PhoneCountry objects, and a new popup
                        // is built from it on each successful fetch, tied to parent.
                        phoneCountries = (ArrayList<PhoneCountry>) JsonUtils.stringToList(jsonObject.getJSONArray("data").toString(), PhoneCountry.class);
                        phonePopupWindow = new PhonePopupWindow(getActivity(), phoneCountries, parent, 0);
                        phonePopupWindow.setOnPhoneListItemListener(new PhonePopupWindow.OnPhoneListItemListener() {
                            @Override
                            public void OnItem(PhoneCountry phoneCountry) {
                                // The picked code replaces phoneCode for all later requests, and
                                // the label shows it with a leading plus: code 1 gives +1.
                                phoneCode = phoneCountry.code;
                                phonenumber.setText("+".concat(phoneCountry.code));
                                // Glide loads only when the activity still counts as a usable
                                // context; the image string goes through EncodeUtils.decodeBase64
                                // before loading.
                                if (ActivityUtils.isValidContextForGlide(getActivity())) {
                                    Glide.with(getActivity())
                                            .load(EncodeUtils.decodeBase64(phoneCountry.image))
                                            .into(phoneimg);
                                }
                                phonePopupWindow.dismiss();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.close();
            }
        });
    }
}
