/*
 * Runs the email sign-up screen inside a host activity. A tap on the register button reads and
 * trims both fields, checks them in haveall, then sends them through WXApi while a loading dialog
 * is up, and the reply's errorCode picks the toast. On success the reply's data string is kept in
 * uuid, and a centered confirmation popup dims the screen. The popup's confirm view uses this
 * fragment as its click listener, so onClick serves both taps. The confirm tap opens
 * WriteCarInfoActivity with uuid and finishes the host with the email and password as its result.
 */
package com.drabenor.xyzx.ui.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.WriteCarInfoActivity;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.ui.recharge.WebActivity;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.LoadingDialog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Extra keys: INTENT_UUID carries uuid to WriteCarInfoActivity, and INTENT_URL carries the
     * page address to WebActivity.
     */
    public static final String INTENT_UUID = "uuid";
    public static final String INTENT_URL = "url";

    private EditText regiest_email, regiest_password;
    private TextView xieyi, regiest_btn;
    private ToggleButton password_eyes;
    /**
     * Trimmed field values, set on each register tap; finishAttachActivity later hands them to the
     * host as its result.
     */
    private String email, password;
    private LoadingDialog dialog;
    /**
     * The data string of a successful sign-up reply, read when the popup's confirm view is tapped.
     */
    private String uuid;
    /**
     * View the success popup is centered on.
     */
    private LinearLayout parent;
    /**
     * Created anew by showchsoe on each success; the back-key handler sets it to null after
     * dismissing.
     */
    private PopupWindow successPoupWindow;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_email, container, false);
    }

    @Override
    protected void bindViews(View rootView) {
        xieyi = rootView.findViewById(R.id.xieyi);
        regiest_password = rootView.findViewById(R.id.regiest_password);
        regiest_btn = rootView.findViewById(R.id.regiest_btn);
        password_eyes = rootView.findViewById(R.id.password_eyes);
        regiest_email = rootView.findViewById(R.id.regiest_email);
        parent = rootView.findViewById(R.id.parent);

        regiest_btn.setOnClickListener(this);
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
                    // The cast holds because an EditText's text is an Editable, which is
                    // Spannable.
                    Selection.setSelection((Spannable) charSequence, charSequence.length());
                }

            }
        });
        // The transparent highlight keeps a tap on the link from leaving a colored box, and
        // LinkMovementMethod is what lets the ClickableSpan receive taps at all.
        xieyi.setHighlightColor(getResources().getColor(android.R.color.transparent));
        xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString ss = new SpannableString(getResources().getString(R.string.xieyitext));
        // Only the text from the seventh character to the end is clickable, so the first six
        // characters stay plain; a tap opens WebActivity on Constant.XIEYIURL.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent11 = new Intent(getContext(), WebActivity.class);
                intent11.putExtra(INTENT_URL, Constant.XIEYIURL);
                startActivity(intent11);
            }
        }, 6, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        xieyi.setText(ss);

    }

    @Override
    public void onClick(View v) {
        // Serves the register button from the layout and sureimg, which exists only in the success
        // popup built by showchsoe.
        switch (v.getId()) {
            case R.id.regiest_btn:
                email = regiest_email.getText().toString().trim();
                password = regiest_password.getText().toString().trim();
                // haveall shows its own toast on failure, so nothing else is needed before
                // returning.
                if (!haveall()) {
                    return;
                }
                // A new dialog is made for each attempt and is closed by whichever callback runs.
                dialog = new LoadingDialog(getContext(), getString(R.string.being_registered));
                dialog.show();
                WXApi.getInstance().EmailRegiest(email, password, new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // An answer after the user has left the screen is dropped.
                        if (!isAdded()) return;
                        dialog.close();
                        ToastUtils.showToast(getString(R.string.regiest_fail2));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // errorCode is compared as a string: "1000" leads to the success path,
                            // each other listed code shows its own toast, and an unlisted code
                            // shows nothing; a missing errorCode or data key throws JSONException,
                            // which is caught below.
                            if (jsonObject.getString("errorCode").equals("1000")) {
                                ToastUtils.showToast(getString(R.string.regiest_success));
                                uuid = jsonObject.getString("data");
                                showchsoe();
                            } else if (jsonObject.getString("errorCode").equals("1200")) {
                                ToastUtils.showToast(getString(R.string.regiest_fail));
                            } else if (jsonObject.getString("errorCode").equals("1201")) {
                                ToastUtils.showToast(getString(R.string.user_exisit));
                            } else if (jsonObject.getString("errorCode").equals("1202")) {
                                ToastUtils.showToast(getString(R.string.sms_failed));
                            } else if (jsonObject.getString("errorCode").equals("1203")) {
                                ToastUtils.showToast(getString(R.string.code_incorrect));
                            } else if (jsonObject.getString("errorCode").equals("1208")) {
                                ToastUtils.showToast(getString(R.string.email_has_sign_up));
                            } else if (jsonObject.getString("errorCode").equals("1209")) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the catch so the dialog also closes when the body is not
                        // valid JSON or lacks a key.
                        dialog.close();
                    }
                });
                break;
            case R.id.sureimg:
                // Dismissing first also runs the dismiss listener, which puts the window back to
                // full opacity before the next screen starts.
                successPoupWindow.dismiss();
                // the new account's plate is entered next, under the uuid kept from the sign-up
                Intent intent = new Intent(getContext(), WriteCarInfoActivity.class);
                intent.putExtra(INTENT_UUID, uuid);
                startActivity(intent);
                finishAttachActivity();
                break;
        }
    }

    /**
     * The RESULT_OK result is set only when both values were read, and the host finishes either
     * way; here it is reached only after a register tap passed haveall, so the result carries the
     * validated email and password under register and reg_password.
     */
    private void finishAttachActivity() {
        if (email != null && password != null) {
            Intent intent = new Intent();
            intent.putExtra("register", email);
            intent.putExtra("reg_password", password);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

    private boolean haveall() {
        if (!TextUtils.isEmpty(email) && email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
            //判断密码中是否含有空格
            if (password.contains(" ")) {
                ToastUtils.showToast(getResourceString(R.string.couldnot_contain_empty));
                return false;
            }
            if (password.length() < 6) {
                ToastUtils.showToast(getResourceString(R.string.password_nosix));
                return false;
            } else if (password.length() > 16) {
                ToastUtils.showToast(getResourceString(R.string.password_more));
                return false;
            } else {
                return true;
            }
        } else {
            ToastUtils.showToast(getResourceString(R.string.email_fail));
            return false;
        }
    }

    /**
     * The popup is 180 pixels narrower than the display (a 1080-wide display gives 900), wraps its
     * height, is centered on parent and is focusable so it gets key events; the host window stays
     * at half opacity until it is dismissed.
     */
    private void showchsoe() {
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_emailsuccess, null);
        contentView.findViewById(R.id.sureimg).setOnClickListener(this);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        successPoupWindow = new PopupWindow(contentView);
        successPoupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        successPoupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        successPoupWindow.setWidth(width - 180);
        successPoupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        successPoupWindow.setAnimationStyle(R.style.popanim);
        // A fully transparent background, so only the inflated layout shows.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        successPoupWindow.setBackgroundDrawable(colorDrawable);

        //设置背景半透明
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        successPoupWindow.setFocusable(true);
        successPoupWindow.setTouchable(true);
        successPoupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        //弹窗关闭时恢复背景透明度
        successPoupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        //按返回键关闭弹窗
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Dismissing here also fires the dismiss listener, so opacity is restored on this
                // path too; returning false leaves the key event unconsumed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    successPoupWindow.dismiss();
                    successPoupWindow = null;
                }
                return false;
            }
        });
    }
}
