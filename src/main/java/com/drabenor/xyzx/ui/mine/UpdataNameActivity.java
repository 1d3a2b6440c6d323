/*
 * Lets the user edit their nickname: the current name arrives in the "nick" extra, is checked
 * locally on confirm, and is sent through WXApi.UpdataInfo. On a success reply the name is stored
 * Base64-encoded in the cached user record and the screen closes; UserInfoActivity decodes that
 * same form when it shows the name.
 */
package com.drabenor.xyzx.ui.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataNameActivity extends BaseActivity {
    /**
     * Upper bound on String.length(), which counts UTF-16 chars, so a 12-char name passes and a
     * 13-char name is rejected.
     */
    private static final int NAME_LENGTH = 12;
    private EditText username_ed;
    private TextView sureupdata;
    /**
     * Loaded once in initViews; the success callback mutates and persists this object, so it has
     * to be non-null by the time a reply arrives.
     */
    private User user;
    /**
     * Holds the text read on the last confirm tap, and the response callback encodes this field
     * rather than re-reading the EditText.
     */
    private String username;

    @Override
    protected void initViews() {
        titleView.setText(getResources().getString(R.string.updata_name));
        user = getCurrentUser();
        username_ed = findViewById(R.id.username_ed);
        sureupdata = findViewById(R.id.sureupdata);
        Intent intent = getIntent();
        // The extra is optional, and without it the field starts empty; checking getStringExtra
        // first keeps length() from being called on null.
        if (intent != null && intent.getStringExtra("nick") != null) {
            String nick = intent.getStringExtra("nick");
            username_ed.setText(nick);
            // Puts the cursor after the prefilled text so that typing appends to it.
            username_ed.setSelection(nick.length());
        }
        // Clicks go to this activity's onClick, which calls the base handler and then acts only on
        // the confirm button.
        sureupdata.setOnClickListener(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_updata_name;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sureupdata:
                username = username_ed.getText().toString();
                // Checks run in order and stop at the first failure: empty, then any space, then
                // length. "ab cd" fails on the space even though it is short, and a 13-char name
                // without spaces fails on length.
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showToast(getResources().getString(R.string.noname));
                } else if (username.contains(" ")){
                    ToastUtils.showToast(getString(R.string.empty_string));
                } else if(username.length() > NAME_LENGTH){
                    ToastUtils.showToast(getResources().getString(R.string.name_max_length));
                }else {
                    showLoadingDialog(getResources().getString(R.string.isupdataing));
                    // Passes the new name with a null third argument; the loading dialog opened
                    // above is dismissed in both callbacks.
                    WXApi.getInstance().UpdataInfo(getUuid(), username, null, new StringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showToast(getResources().getString(R.string.updata_fail));
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissLoadingDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only errorCode "1000" counts as success, and any other code
                                // shows the server's errorMsg after the failure text. A missing
                                // errorCode or a non-JSON body throws JSONException and ends in
                                // the catch below.
                                if (jsonObject.getString("errorCode").equals("1000")) {
                                    // Encodes the raw bytes with NO_WRAP so no newline is
                                    // appended, so "Tom" becomes "VG9t". The cached JSON therefore
                                    // holds the encoded form, not the plain name.
                                    user.username = android.util.Base64.encodeToString(username.getBytes(), Base64.NO_WRAP);
                                    SpUtils.getInstance().saveValue(UpdataNameActivity.this, Constant.SHAREDPREFRENCE_USER, JsonUtils.objectToString(user));
                                    ToastUtils.showToast(getResources().getString(R.string.updata_success));
                                    // Closing returns to the previous screen, which re-reads the
                                    // user in its onResume.
                                    finish();
                                } else {
                                    ToastUtils.showToast(getResources().getString(R.string.updata_fail) + jsonObject.getString("errorMsg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(getResources().getString(R.string.updata_fail));
                            }
                        }
                    });
                }
                break;
        }
    }
}
