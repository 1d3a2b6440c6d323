/*
 * Lets the user look up another account by phone number and, when it is found, opens the
 * permission screen for it. A tap on confirm runs queryUserByPhone, which checks the number
 * locally and then sends a GET with the phone and the caller's uuid. The reply is parsed into
 * Result<VideoContact> and branched on its error code. Code 1000 starts
 * PeopleAuthorizationActivity with the contact for a result. Code 1204 posts NO_USER_HAND to
 * mHandler, which shows the no-user dialog. When the child screen returns RESULT_OK, this screen
 * returns RESULT_OK as well and closes.
 */
package com.drabenor.xyzx.ui.authorization;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.bean.VideoContact;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.NumberStyle;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.dialog.NormalDialog;

import okhttp3.Call;
import okhttp3.Response;

//添加授权
public class FamilyAuthorizationActivity extends BaseActivity implements NormalDialog.ItemClickListener{
    private static final String PHONE_URL =  "/carwalk/user/info/phone";
    /**
     * Links the launch of PeopleAuthorizationActivity to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_FOR_GRANT_FAM = 6;

    private TextView  mConfirmText;
    private EditText  mPhoneEdit;

    private static final int NO_USER_HAND = 1;
    /**
     * Runs on the main looper, so showNoUserDialog always runs on the UI thread. Returning false
     * lets the Handler's own handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == NO_USER_HAND){
                showNoUserDialog();
            }
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_authorization_one;
    }

    @Override
    protected void initViews() {
        if(titleView != null){
            titleView.setText(getString(R.string.add_authorization));
        }
        mConfirmText = findViewById(R.id.confirm);
        mPhoneEdit = findViewById(R.id.query_phone_edit);
        mConfirmText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.confirm:
                queryUserByPhone();
                break;
        }
    }
    private void showNoUserDialog() {
        // Only the txt_i_see view is passed as a listened item; its clicks are sent to
        // onItemClicked.
        int[] listenedItems = { R.id.txt_i_see };
        NormalDialog dialog = new NormalDialog(FamilyAuthorizationActivity.this,R.layout.dialog_no_search_user,listenedItems);
        dialog.setItemClickListener(FamilyAuthorizationActivity.this);
        dialog.show();
    }

    private void queryUserByPhone() {
        String phone = mPhoneEdit.getText().toString();
        // An invalid number shows a toast and returns before any request is built.
        if(!NumberStyle.isPhone(phone)){
            ToastUtils.showToast("请输入正确的手机号码");
            return ;
        }
        OkHttpUtils.get()
                .addParams("phone",phone)
                .addParams("uuid",getUuid())
                .url("http://app.backend.example" + PHONE_URL)
                .build()
                .execute(new BaseCallBack<Result<VideoContact>>() {
                    @Override
                    public Result<VideoContact> parseNetworkResponse(Response response, int id) throws Exception {
                        // Turns the raw body into the generic Result wrapper; the anonymous
                        // TypeToken keeps the VideoContact type argument at runtime.
                        return JsonUtils.mGson.fromJson(response.body().string(), new TypeToken<Result<VideoContact>>(){}.getType());
                    }

                    @Override
                    public void onError(Call call, Exception e,int id) {
                        ToastUtils.showToast("网络异常，请检查网络");
                    }

                    @Override
                    public void onResponse(Result<VideoContact> response,int id) {
                        // A null result, or any code other than the three below, ends here with no
                        // feedback to the user.
                        if(response != null){
                            if(response.getErrorCode() == 1000){
                                VideoContact contact = response.getData();
                                Intent intent = new Intent();
                                // PeopleAuthorizationActivity reads this "contact" extra as a
                                // Serializable.
                                intent.putExtra("contact",contact);
                                intent.setClass(FamilyAuthorizationActivity.this,PeopleAuthorizationActivity.class);
                                startActivityForResult(intent,REQUEST_CODE_FOR_GRANT_FAM);
                            }else if(response.getErrorCode() == 1204){ //用户未注册
                                // Shows the dialog through the main-looper handler instead of
                                // calling showNoUserDialog directly.
                                mHandler.sendEmptyMessage(NO_USER_HAND);

                            }else if(response.getErrorCode() == 1271){
                                // This is the code shown with the not_authorize_yourself message.
                                ToastUtils.showToast(getString(R.string.not_authorize_yourself));
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 6 closes this screen; a cancelled child leaves the search
        // open for another try.
        if(requestCode == REQUEST_CODE_FOR_GRANT_FAM){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Required by NormalDialog.ItemClickListener; a tap on txt_i_see does nothing here.
     */
    @Override
    public void onItemClicked(NormalDialog dialog, View view) {
    }
}
