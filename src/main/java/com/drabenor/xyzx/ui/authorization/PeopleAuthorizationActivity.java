/*
 * Shows one contact with three permission checkboxes and sends a grant or a removal of it to the
 * server. initViews reads the "contact" extra, puts the Base64-decoded name into the title and the
 * decoded picture into the avatar, and ticks the boxes from the bits of authScore. The grant
 * button packs the ticked boxes into one authScore and posts it as JSON. On code 1000 the screen
 * sets RESULT_OK and finishes, which FamilyAuthorizationActivity passes on. A non-empty "edit"
 * extra also shows a red remove action in the toolbar. After a confirm dialog, that action posts
 * the unauthorize request.
 */
package com.drabenor.xyzx.ui.authorization;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.VideoContact;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

//查询到用户之后的授权页面
public class PeopleAuthorizationActivity extends BaseActivity{

    private static final String COMMIT_AUTHORI_VALUE = "/carwalk/accompany/authorize";
    private static final String UN_AUTHORIZE = "/carwalk/accompany/unauthorize";

    /**
     * Each permission is one bit in the high nibble of the low byte: contact 0x80, location 0x40,
     * video 0x20.
     */
    private static final int CONTACT_MASK = 0x80;
    private static final int LOCATION_MASK = 0x40;
    private static final int VIDEO_MASK = 0X20;
    /**
     * Union of the three bits, 0xE0.
     */
    private static final int SCORE_MASK = CONTACT_MASK | LOCATION_MASK | VIDEO_MASK;

    private CheckBox  mIsContact;
    private CheckBox  mIsGrantCarLocation;
    private CheckBox  mIsVideoChat;
    private TextView  mGrantView;
    
    private VideoContact mContact;

    private CircleImageView mAvaterView;

    @Override
    protected int getLayoutId() {
        return R.layout.people_authorization_detail;
    }

    @Override
    protected void initViews() {
        initView();
        Intent intent = getIntent();
        if(intent != null){
            // The caller must put a "contact" extra in the intent, because the lines below use
            // mContact without a null check.
            mContact = (VideoContact) intent.getSerializableExtra("contact");
            // Name and picture URL arrive Base64-encoded and are decoded before display.
            titleView.setText(EncodeUtils.decodeBase64(mContact.getUsername()));
            // A null picture gets the default head icon. Any other value goes to Glide after
            // decoding.
            if(mContact.getPicture() == null){
                mAvaterView.setImageResource(R.drawable.personal_head_icon_default);
            }else {
                Glide.with(this).load(EncodeUtils.decodeBase64(mContact.getPicture())).into(mAvaterView);
            }
            // A score of 0 leaves every box as the layout defines it. For example 0xC0 ticks
            // contact and location but not video, since 0xC0 & 0x20 is 0.
            if(mContact.getAuthScore() != 0){
                boolean isContract = (mContact.getAuthScore() & CONTACT_MASK) == CONTACT_MASK;
                boolean isLocation = (mContact.getAuthScore() & LOCATION_MASK) == LOCATION_MASK;
                boolean isVideo = (mContact.getAuthScore() & VIDEO_MASK) == VIDEO_MASK;
                mIsContact.setChecked(isContract);
                mIsGrantCarLocation.setChecked(isLocation);
                mIsVideoChat.setChecked(isVideo);

            }
            // Any non-empty "edit" extra means the contact already has a grant, so the shared
            // toolbar's selectTextView becomes a red remove button.
            if(!TextUtils.isEmpty(intent.getStringExtra("edit"))){
                selectTextView.setText(getString(R.string.remove_author));
                selectTextView.setTextColor(getResources().getColor(R.color.red));
                selectTextView.setVisibility(View.VISIBLE);
                selectTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmDialog();
                    }
                });
            }
        }
    }
    /**
     * Only the positive button calls cancelAuthorize; the negative button just closes the dialog.
     */
    private void showConfirmDialog(){
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.unauthorize_tips))
                .setNegativeButton(getResources().getString(R.string.cancledialog),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelAuthorize();
                            }
                        })
                .create().show();

    }

    private void initView() {
        mAvaterView = findViewById(R.id.circle_avater_authori);
        mGrantView = findViewById(R.id.grant_tv);
        mIsContact = findViewById(R.id.emergcy_contact_check);
        mIsGrantCarLocation = findViewById(R.id.car_location_check);
        mIsVideoChat = findViewById(R.id.video_chat_check);
        // onClick below handles this button and passes other views to BaseActivity for the back
        // button.
        mGrantView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.grant_tv:
                boolean isContact = mIsContact.isChecked();
                boolean isLocation = mIsGrantCarLocation.isChecked();
                boolean isVideo = mIsVideoChat.isChecked();
                // A grant with no permission ticked is refused locally and no request is sent.
                if(!isContact && !isLocation && !isVideo){
                    ToastUtils.showToast(getString(R.string.at_least_one_permission));
                    return ;
                }

                Map<String,Object> paramsMap = new HashMap<>();
                paramsMap.put("uuid",getUuid());
                // The caller's own id goes under "uuid" and the chosen contact's id goes under
                // "authorizedId".
                paramsMap.put("authorizedId",mContact.getUuid()); //被授权用户的Id
                // Each mask is shifted right by 4 before the OR, and the total is shifted back
                // left by 4 below, so the sent value equals the OR of the raw masks. For example,
                // contact plus video gives 0x8 | 0x2 = 0xA, and 0xA << 4 = 0xA0 = 160.
                int authScore = 0;
                if(isContact) {
                    authScore = authScore | (CONTACT_MASK >>4);
                }

                if(isLocation) {
                    authScore = authScore | (LOCATION_MASK >>4);
                }

                if(isVideo) {
                    authScore = authScore | (VIDEO_MASK >>4);
                }
                paramsMap.put("authScore",authScore << 4);   //设置权限
                String strJson =  JsonUtils.objectToString(paramsMap);
                // The map is sent as a JSON body with the utf-8 JSON media type, not as form
                // fields.
                OkHttpUtils.postString()
                        .url("https://app.backend.example" + COMMIT_AUTHORI_VALUE)
                        .content(strJson)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(new StringCallBack() {
                            @Override
                            public void onError(Call call, Exception e,int id) {
                                ToastUtils.showToast("授权失败，稍后再试");
                            }

                            @Override
                            public void onResponse(String response,int id) {
                                // A reply that is not JSON, or that has no errorCode, only prints
                                // a stack trace and shows no toast.
                                if(response != null) {
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        int errorCode = object.getInt("errorCode");
                                        if (errorCode == 1000) {
                                            ToastUtils.showToast("授权成功");
                                            // RESULT_OK tells FamilyAuthorizationActivity, which
                                            // started this screen for a result, to close too.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else if (errorCode == 1271) {
                                            ToastUtils.showToast("不能授权给自己");
                                        }else {
                                            ToastUtils.showToast("授权失败，稍后再试");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                break;
        }
    }


    /**
     * Sends the removal with the contact under "authorizedId" and the caller's own uuid under
     * "authorizionId". These keys differ from the grant request's "uuid". On code 1000 it closes
     * with RESULT_OK, just like a grant.
     */
    private void cancelAuthorize() {
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("authorizedId",mContact.getUuid()); //被授权用户的Id
        paramsMap.put("authorizionId",getUuid());
        String strJson =  JsonUtils.objectToString(paramsMap);
        OkHttpUtils.postString()
                .url("https://app.backend.example" + UN_AUTHORIZE)
                .content(strJson)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast("取消失败，稍后再试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Unlike the grant path there is no null check here; a bad body ends
                            // in the JSONException catch.
                            JSONObject object = new JSONObject(response);
                            int errorCode = object.getInt("errorCode");
                            if(errorCode == 1000){
                                ToastUtils.showToast("取消授权成功");
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                ToastUtils.showToast("取消失败，稍后再试");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
