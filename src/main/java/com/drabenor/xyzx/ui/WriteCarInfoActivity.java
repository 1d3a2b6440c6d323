/*
 * Collects a plate number as a prefix picked from a popup list plus typed characters, and checks
 * the joined string against a plate pattern. A valid plate is sent, with the uuid from the
 * launching intent, through WXApi.AddCarinfo. BaseActivity supplies the title view, the loading
 * dialog and click dispatch. The screen closes only when the server replies with errorCode 1000.
 */
package com.drabenor.xyzx.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenor.xyzx.LoginActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.CarnumberPopupWindow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCarInfoActivity  extends BaseActivity {
    private TextView commit_btn;
    private TextView car_city;
    private EditText carnum_ed;
    private LinearLayout chose_carcity;
    private LinearLayout parent;
    private String uuid;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_carnumber;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.write_carinfo));
        commit_btn = findViewById(R.id.commit_btn);
        car_city = findViewById(R.id.car_city);
        carnum_ed=findViewById(R.id.carnum_ed);
        chose_carcity=findViewById(R.id.chose_carcity);
        parent=findViewById(R.id.parent);

        // Read from the launching intent and sent unchanged with each plate submission.
        uuid= getIntent().getStringExtra(LoginActivity.INTENT_UUID);
        commit_btn.setOnClickListener(this);
        chose_carcity.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.chose_carcity:
                // A new popup is built on every tap; choosing an item writes it into car_city as
                // the plate prefix and closes the popup.
                CarnumberPopupWindow carnumberPopupWindow = new CarnumberPopupWindow(this, parent, 0);
                carnumberPopupWindow.setOnListItemListener(new CarnumberPopupWindow.OnListItemListener() {

                    @Override
                    public void OnItem(String s) {
                        car_city.setText(s);
                        carnumberPopupWindow.dismiss();
                    }
                });
                break;
            case R.id.commit_btn:
                String prefix = car_city.getText().toString();
                String number = carnum_ed.getText().toString().trim();
                // Prefix and number are validated joined, so when no prefix is chosen the typed
                // text must itself begin with a valid first character.
                if (isCarNo(prefix + number)) {
                    showLoadingDialog(getString(R.string.upload_success));
                    WXApi.getInstance().AddCarinfo(uuid, prefix + number, new StringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoadingDialog();
                            ToastUtils.showToast(getString(R.string.upload_failed));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissLoadingDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int errorcode = jsonObject.getInt("errorCode");
                                // Code 1211 shows its own toast; any other code except 1000 only
                                // hides the loading dialog and leaves the screen open.
                                if (errorcode == 1000) {
                                    ToastUtils.showToast(getString(R.string.upload_success));
                                    finish();
                                } else if (jsonObject.getInt("errorCode") == 1211) {
                                    ToastUtils.showToast(getString(R.string.car_number_add_failed));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(getString(R.string.upload_failed));
                            }
                        }
                    });

                } else {
                    ToastUtils.showToast(getString(R.string.invalid_car_plate));
                }
                break;
        }
    }

    /**
     * 验证车牌号
     * @param carNo
     * @return true is valid, false is invalid
     */
    public static boolean isCarNo(String carNo){
        // Matches exactly seven characters: one from the listed set or A-Z, one letter A-Z, four
        // from A-Z0-9, then one from A-Z0-9 or the listed suffix characters. The lookahead before
        // each of the four rejects four letters in a row starting there, so no run of four letters
        // may start at the first two of those positions. For example, 京A12345 matches while
        // 京AABCD1 fails.
        String regex = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}(?:(?![A-Z]{4})[A-Z0-9]){4}[A-Z0-9挂学警港澳]{1}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(carNo);
        return m.matches();
    }
}
