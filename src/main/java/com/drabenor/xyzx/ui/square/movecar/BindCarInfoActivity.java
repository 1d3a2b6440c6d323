/*
 * Shows the phone number saved for the user's move-car code and lets the user remove that binding.
 * initViews reads the phone and move code from preferences. A click on the unbind view opens a
 * confirmation dialog, and confirming it sends uuid and moveCode to the server as JSON. A reply
 * with errorCode 1000 posts UBIND_MOVE_SUCCESS to the main-thread handler. The handler clears the
 * three stored values, returns RESULT_OK and finishes, so moveCode must be loaded before any
 * unbind.
 */
package com.drabenor.xyzx.ui.square.movecar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

public class BindCarInfoActivity extends BaseActivity{
    private TextView mPhoneDetail;
    private TextView mChangeBindInfo;
    private TextView unBindMove;

    /**
     * Path appended to the host in unbindMoveCarqrcode to form the unbind URL.
     */
    private static final String UBIND_MOVE_CAR = "/carwalk/movecar/app/unbind";
    /**
     * The only message code mHandle reacts to; sent after the server confirms the unbind.
     */
    private static final int UBIND_MOVE_SUCCESS = 1;
    /**
     * Read from preferences in initViews; when it is null or empty, unbindMoveCarqrcode sends
     * nothing and only shows a toast.
     */
    String moveCode;
    /**
     * Bound to the main looper so the preference clean-up and finish() run on the main thread once
     * the network callback posts the success message.
     */
    private Handler mHandle = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == UBIND_MOVE_SUCCESS){
                deleteMoveCarInfo();
            }
        }
    };

    /**
     * Overwrites the phone, move code and plate entries with empty strings instead of removing
     * keys, then reports RESULT_OK so the calling screen can tell the binding is gone.
     */
    private void deleteMoveCarInfo(){
        SpUtils.saveMoveCarInfo(this,getCarPhoneKey(),"");
        SpUtils.saveMoveCarInfo(this,getMoveCodeKey(),"");
        SpUtils.saveMoveCarInfo(this,getCarPlateKey(),"");
        setResult(Activity.RESULT_OK);
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_carqrcode;
    }

    @Override
    protected void initViews() {
        findView();
        String phone = SpUtils.getMoveCarInfo(this,getCarPhoneKey());
        // Kept in a field because the unbind request needs it later, long after this read.
        moveCode = SpUtils.getMoveCarInfo(this,getMoveCodeKey());
        mPhoneDetail.setText(phone);

    }
    private void findView() {

        if(titleView != null){
            titleView.setText(getString(R.string.bind_info_detail));
        }
        mPhoneDetail = findViewById(R.id.phone_binded);
        mChangeBindInfo = findViewById(R.id.change_bind_car);
        unBindMove = findViewById(R.id.unbind_move_car);
        // Both views send clicks to this activity, but onClick has a case only for the unbind id;
        // other ids get only the base class handling.
        mChangeBindInfo.setOnClickListener(this);
        unBindMove.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, before the unbind case below.
        super.onClick(v);
        switch (v.getId()){
            case R.id.unbind_move_car:
                showUnBindDialog();
                break;

        }
    }

    /**
     * Unbinding needs confirmation; the negative button only closes the dialog, and the positive
     * button closes it and then starts the request.
     */
    private void showUnBindDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.un_bind_move_code_tips))
                .setNegativeButton(getResources().getString(R.string.cancledialog), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        unbindMoveCarqrcode();

                    }
                })
                .create();
        // AlertDialog.getButton returns null until the dialog has been shown, so the button
        // styling must come after show().
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.header_bg));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
    }
    private void unbindMoveCarqrcode() {
        Log.i(TAG,"uuid = "+getUuid());
        // A null or empty code also fails isEmpty, so no request goes out without a move code.
        if(!TextUtils.isEmpty(moveCode)){
            HashMap<String,String> params = new HashMap<>();
            // The JSON body has exactly two keys, uuid and moveCode.
            params.put("uuid",getUuid());
            params.put("moveCode",moveCode);
            OkHttpUtils.postString()
                    .url("http://app.example"+UBIND_MOVE_CAR)
                    .content(JsonUtils.mapToJson(params))
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .tag(this)
                    .build()
                    .execute(new StringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network failure leaves the stored binding untouched and the screen
                            // open.
                            ToastUtils.showToast(getString(R.string.failed_to_unbind_device));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // Only errorCode 1000 counts as success. Any other code, a missing
                                // field or an unparseable body (JSONException) shows the failure
                                // toast and keeps the stored data.
                                if (new JSONObject(response).getInt("errorCode") != 1000) {
                                    ToastUtils.showToast(getString(R.string.failed_to_unbind_device));
                                    return;
                                }
                            } catch (JSONException e) {
                                ToastUtils.showToast(getString(R.string.failed_to_unbind_device));
                                return;
                            }
                            ToastUtils.showToast(getString(R.string.success_to_unbind_device));
                            // Clean-up and finish go through the main-thread handler rather than
                            // running inside this callback.
                            mHandle.sendEmptyMessage(UBIND_MOVE_SUCCESS);
                        }
                    });
        }else{
            ToastUtils.showToast("挪车码为空");
        }

    }



}
