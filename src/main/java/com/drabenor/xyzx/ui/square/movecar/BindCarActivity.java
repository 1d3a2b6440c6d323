/*
 * Binds a scanned move-car code to a plate and phone number. initViews opens the zxing scanner at
 * once; a decoded result fills mMoveCode and shows it, and any other result closes this screen.
 * The confirm button validates both fields and posts uuid, code, plate and phone as JSON. On
 * errorCode 1000 the three values are saved with SpUtils and returned to the caller with
 * RESULT_OK.
 */
package com.drabenor.xyzx.ui.square.movecar;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.NumberStyle;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 绑定挪车码：扫描挪车码，填写车牌与手机号后绑定；成功后保存到本地（BindCarInfoActivity 读取、解绑），
 * 并以 plate、phone、moveCarcode 返回
 */
public class BindCarActivity extends BaseActivity {
    /**
     * Path appended to the server base address in bind.
     */
    private static final String BIND_MOVE_CAR = "/carwalk/movecar/app/bind";
    /**
     * Lets onActivityResult tell the scan result apart from other results.
     */
    private static final int REQUEST_SCAN = 1;
    private TextView mCodeText;
    private EditText mPlateEdit;
    private EditText mPhoneEdit;
    /**
     * Set only by a decoded scan; every other scan outcome finishes the activity.
     */
    private String mMoveCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_car;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.bind_move_car));
        mCodeText = findViewById(R.id.move_code_txt);
        mPlateEdit = findViewById(R.id.car_plate_edit);
        mPhoneEdit = findViewById(R.id.car_phone_edit);
        // The activity itself is the listener; onClick picks the button by id.
        findViewById(R.id.bind_move_car_confirm).setOnClickListener(this);
        // The scanner opens straight from initViews, before the user fills the form.
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN) {
            // result_type defaults to 2 when absent, so only an explicit 1 counts as decoded; a
            // cancelled scan with null data also goes to the else branch.
            if (data != null && data.getIntExtra("result_type", 2) == 1) {
                mMoveCode = data.getStringExtra("result_string");
                mCodeText.setText(mMoveCode);
            } else {
                ToastUtils.showToast(getString(R.string.devices_qrcode_unknown));
                // Without a code there is nothing to bind, so the screen closes instead of showing
                // the form.
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // super runs first so any click handling in BaseActivity is kept.
        super.onClick(v);
        if (v.getId() == R.id.bind_move_car_confirm) {
            // Both values are trimmed, so a field of only spaces counts as empty.
            bind(mPlateEdit.getText().toString().trim(), mPhoneEdit.getText().toString().trim());
        }
    }

    private void bind(final String plate, final String phone) {
        // The plate is only checked for emptiness; the phone must be 11 digits starting with 1, so
        // "12345678901" passes and "1234" fails.
        if (TextUtils.isEmpty(plate)) {
            ToastUtils.showToast(getString(R.string.no_empty));
            return;
        }
        if (!NumberStyle.isPhone(phone)) {
            ToastUtils.showToast(getString(R.string.ed_phone_fail));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", getUuid());
        params.put("moveCode", mMoveCode);
        params.put("plate", plate);
        params.put("phone", phone);
        // The map is serialized to one JSON body and sent as application/json rather than form
        // fields.
        OkHttpUtils.postString()
                .url("http://app.example" + BIND_MOVE_CAR)
                .content(JsonUtils.mapToJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .tag(this)
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure only a toast is shown; the form stays for another
                        // try.
                        ToastUtils.showToast(getString(R.string.bind_fail));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Only errorCode 1000 is success; any other code, a body that is not
                            // JSON or one without errorCode (JSONException) shows the same failure
                            // toast and keeps the form open.
                            if (new JSONObject(response).getInt("errorCode") != 1000) {
                                ToastUtils.showToast(getString(R.string.bind_fail));
                                return;
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast(getString(R.string.bind_fail));
                            return;
                        }
                        // Saved locally under the keys from the three getters, then returned in
                        // the result intent as plate, phone and moveCarcode.
                        SpUtils.saveMoveCarInfo(BindCarActivity.this, getCarPhoneKey(), phone);
                        SpUtils.saveMoveCarInfo(BindCarActivity.this, getMoveCodeKey(), mMoveCode);
                        SpUtils.saveMoveCarInfo(BindCarActivity.this, getCarPlateKey(), plate);
                        Intent result = new Intent();
                        result.putExtra("plate", plate);
                        result.putExtra("phone", phone);
                        result.putExtra("moveCarcode", mMoveCode);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
    }
}
