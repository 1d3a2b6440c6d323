/*
 * Registers a store account from a form holding a store name, an 11-digit phone, an SMS
 * verification code and an optional avatar, then posts it as a multipart request. Tapping the
 * avatar opens a popup whose camera and album options route back through the same onClick. The
 * permission callback resumes whichever path was chosen. onActivityResult stores the image path,
 * compresses it into mCopressPath and previews it. A code can only be requested for a valid phone,
 * which starts the countdown. On success the user JSON and token are saved, the push alias is set,
 * MainActivity opens and this screen finishes with RESULT_OK.
 */
package com.drabenor.xyzx.ui.square.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.tools.DoubleUtils;
import com.drabenor.xyzx.App;
import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.jpush.SetAlias;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.BitmapUtil;
import com.drabenor.xyzx.utils.PopupWindowUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.TextViewTimeCountUtil;
import com.drabenor.xyzx.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class supplies the layout hook, the initViews hook, titleView and TAG used below.
 */
public class FillStoreProfileActivity extends BaseActivity {

    private Button   mCommit;
    private TextView mGetCode;
    private EditText mInputPhone, mInputVertiCode, mInputStoreName;


    /**
     * Each flow has its own request code, so onActivityResult and onRequestPermissionsResult can
     * tell camera, album and permission replies apart.
     */
    private static final int CAMERA_PERMISSION_REQUET_CODE = 16;
    private static final int ALBUM_REQUEST_CODE            = 17;
    private static final int PHOTOGRAPH_CODE               = 0x100;
    private static final int READ_WRITE_PERMISSIONS        = 1;

    /**
     * Read from the STORE_CODE extra; stays null if the extra is absent, and is then sent as a
     * null storeCode parameter.
     */
    private String              mStoreCode;
    private PopupWindow         mAvaterWindow;
    /**
     * Full-size image path, either the camera temp file or the gallery path; used for the preview,
     * while the compressed copy is what gets uploaded.
     */
    private String              mAvaterLocalPath;
    private CircleImageView     mAvater;
    private View                mParent;
    /**
     * Stays null until an image has been chosen; postSotreProfile then builds no upload file.
     */
    private String              mCopressPath;
    private TextViewTimeCountUtil countTimer;

    @Override
    protected void initViews() {
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            mStoreCode = intent.getStringExtra("STORE_CODE");
        }
    }

    private void initView() {
        mAvater = findViewById(R.id.head_img_store);
        mInputStoreName = findViewById(R.id.et_store_name);
        mInputPhone = findViewById(R.id.et_store_phone);
        mInputVertiCode = findViewById(R.id.et_store_vertic);
        mGetCode = findViewById(R.id.get_verticode_store);
        mCommit = findViewById(R.id.btn_commit_profile);
        mParent = findViewById(R.id.root_parent);

        // The activity is the single click listener, and onClick dispatches on view id, including
        // the ids inside the avatar popup.
        mCommit.setOnClickListener(this);
        mGetCode.setOnClickListener(this);
        mAvater.setOnClickListener(this);
        // The timer is given 60000 ms in total and a 1000 ms step, and it drives the get-code
        // TextView.
        countTimer = new TextViewTimeCountUtil(this, 60000L, 1000L, mGetCode);

        // titleView is checked for null before the title is set.
        if (titleView != null) {
            titleView.setText(getString(R.string.input_store_profile));
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so any handling in BaseActivity still applies before the id
        // switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_commit_profile:
                commitStoreprofile();
                break;
            case R.id.get_verticode_store:
                getVertiCode();
                break;
            case R.id.head_img_store:
                createAvaterWindow();
                break;
            // These two ids belong to the popup layout and reach here because createAvaterWindow
            // registers this activity on them.
            case R.id.photograph:
                checkedPermissionWithCamera();
                break;
            case R.id.select_from_album:
                openAlbumByCheked();
                break;
            default:
                break;
        }
    }


    private void openAlbumByCheked() {
        // Closes the popup before leaving for the picker, so it is not still shown on return.
        if (mAvaterWindow != null) {
            mAvaterWindow.dismiss();
        }
        // From API 23 on, permissions are granted at runtime, so the album opens from
        // onRequestPermissionsResult after a grant. Older versions grant at install and open it
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_WRITE_PERMISSIONS);
        } else {
            openAlbum();
        }
    }


    private void openAlbum() {
        // The picked image's content URI returns in onActivityResult under ALBUM_REQUEST_CODE.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                ALBUM_REQUEST_CODE);
    }


    private void createAvaterWindow() {
        View     view       = LayoutInflater.from(this).inflate(R.layout.item_style_avater, null);
        View     photograph = view.findViewById(R.id.photograph);
        View     album      = view.findViewById(R.id.select_from_album);

        photograph.setOnClickListener(this);
        album.setOnClickListener(this);

        Log.e(TAG, "mParent=" + mParent);
        // The window is kept in a field so that both option handlers can dismiss it before
        // launching their activity.
        mAvaterWindow = PopupWindowUtils.createWindowAtLocation(this, mParent, view);
    }

    private void commitStoreprofile() {
        // Repeated fast taps are ignored, so one tap sends at most one registration.
        if (!DoubleUtils.isFastDoubleClick()) {
            // Checks run in the order phone, store name, code. The first failure shows its toast
            // and stops. No avatar is required.
            if (!inspectPhoneNumber()) {
                ToastUtils.showToast(getString(R.string.ed_phone_fail));
                return;
            }
            if (TextUtils.isEmpty(mInputStoreName.getText().toString())) {
                ToastUtils.showToast(getString(R.string.input_store_name));
                return;
            }
            if (TextUtils.isEmpty(mInputVertiCode.getText().toString())) {
                ToastUtils.showToast(getString(R.string.ed_code_hint));
                return;
            }

            postSotreProfile();
        }
    }


    private void checkedPermissionWithCamera() {
        // The camera permission is requested only when it is missing, and a grant continues in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUET_CODE);
        } else {
            photoGraphWithCamera();
        }
    }


    private void photoGraphWithCamera() {
        if (mAvaterWindow != null) {
            mAvaterWindow.dismiss();
        }
        // A fixed name in the external cache directory means every capture replaces the previous
        // one.
        File file = new File(getExternalCacheDir(), "tmp_store_capture.jpg");
        // 如果已经存在 先删除
        try {
            if (file.exists()) {
                file.delete();
            }
            // The path is recorded before the camera launches, because the camera writes to the
            // file and returns no path.
            mAvaterLocalPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(FillStoreProfileActivity.this,
                    getApplicationContext().getPackageName() + ".photograph.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera saves the full image to that URI, so the returned data
        // intent is not read for this case.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, PHOTOGRAPH_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, keeping any earlier image.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTOGRAPH_CODE) {
                // The field is null if the activity was recreated while the camera app was in
                // front, so the same fixed path is rebuilt.
                if (mAvaterLocalPath == null) {
                    mAvaterLocalPath = new File(getExternalCacheDir(), "tmp_store_capture.jpg").getAbsolutePath();
                }
                // The compressed file's path is what postSotreProfile later uploads.
                mCopressPath = BitmapUtil.compressImage(mAvaterLocalPath, 20);
            } else if (requestCode == ALBUM_REQUEST_CODE) {
                if (data != null) {
                    Uri    selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The content URI is resolved to a file path through the DATA column. A null
                    // cursor or an empty result returns without changing the image.
                    Cursor   cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    int      column_index;
                    column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    String picturePath = cursor.getString(column_index);
                    // A null DATA value also returns early and keeps the previous image and
                    // compressed file.
                    if (picturePath == null) {
                        return;
                    }
                    mAvaterLocalPath = picturePath;
                    mCopressPath = BitmapUtil.compressImage(mAvaterLocalPath, 20);
                }
            }
            // The preview loads only when the helper accepts this activity as a Glide context. It
            // shows the uncompressed image.
            if (ActivityUtils.isValidContextForGlide(this)) {
                Glide.with(this)
                        .load(new File(mAvaterLocalPath))
                        .into(mAvater);
            }
        }

    }


    private void postSotreProfile() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", mInputStoreName.getText().toString().trim());
        params.put("phone", mInputPhone.getText().toString().trim());
        // Comes from the launching intent and is not checked here.
        params.put("storeCode", mStoreCode);
        params.put("authcode", mInputVertiCode.getText().toString().trim());
        File file = null;
        if (mCopressPath != null) {
            file = new File(mCopressPath);
        }

        OkHttpUtils.post()
                .addFile("picture", file != null ? file.getName() : null, file)
                .params(params)
                .url("https://app.example/carwalk/user/register/store")
                .tag(this)
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast(getString(R.string.net_dis_connected));
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject result = new JSONObject(response);
                            // Only errorCode 1000 counts as success. Any other code, or a body
                            // that is not valid JSON, shows the same registration-failed toast.
                            if (result.getInt("errorCode") == 1000) {
                                saveUserInfo(result);
                                ToastUtils.showToast(getString(R.string.regiest_success));
                                // The alias is set after saveUserInfo, so the user and token are
                                // already written to preferences.
                                SetAlias.getInstance(App.getInstance()).setalias();
                                Intent intent = new Intent(FillStoreProfileActivity.this, MainActivity.class);
                                startActivity(intent);
                                // The result is set before finish so the caller receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.showToast(getString(R.string.regiest_fail));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getString(R.string.regiest_fail));
                        }
                    }
                });
    }

    private void saveUserInfo(JSONObject result) {
        try {
            // Both writes share one try block. If data.user is missing, nothing is saved. If only
            // data.token is missing, the user JSON is saved but not the token. Errors are printed,
            // and the success flow still continues.
            SpUtils.getInstance().saveValue(this, Constant.SHAREDPREFRENCE_USER,
                    result.getJSONObject("data").getJSONObject("user").toString());
            SpUtils.getInstance().saveValue(this, Constant.HTTPHEADER,
                    result.getJSONObject("data").getString("token"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getVertiCode() {
        if (!DoubleUtils.isFastDoubleClick()) {
            // The countdown starts only after the phone passes validation, and before the response
            // arrives.
            if (inspectPhoneNumber()) {
                countTimer.start();
                HashMap<String, String> params = new HashMap<>();
                params.put("phone", mInputPhone.getText().toString().trim());
                params.put("type", String.valueOf(0));

                OkHttpUtils.get()
                        .params(params)
                        .url("https://app.example/carwalk/user/authcode")
                        .tag(this)
                        .build()
                        .execute(new StringCallBack() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showToast(getString(R.string.GetCode_FailByNet));
                                // cancel stops the timer, and onFinish is called directly so the
                                // view gets its finished state at once instead of after 60
                                // seconds.
                                countTimer.cancel();
                                countTimer.onFinish();

                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // Code 1000 keeps the countdown running. 1201 shows the
                                    // user_exisit message, and any other code shows the
                                    // network-failure message. Both reset the countdown.
                                    if (result.getInt("errorCode") == 1000) {
                                        ToastUtils.showToast(getString(R.string.GetCode_Success));
                                    } else if (result.getInt("errorCode") == 1201) {
                                        ToastUtils.showToast(getString(R.string.user_exisit));
                                        countTimer.cancel();
                                        countTimer.onFinish();
                                    } else {
                                        ToastUtils.showToast(getString(R.string.GetCode_FailByNet));
                                        countTimer.cancel();
                                        countTimer.onFinish();
                                    }
                                } catch (JSONException e) {
                                    // An unparseable body only prints the exception, so the
                                    // countdown keeps running.
                                    e.printStackTrace();

                                }
                            }
                        });
            } else
                ToastUtils.showToast(getString(R.string.ed_phone_fail));
        }

    }

    /**
     * Trims the text, then requires exactly 11 characters, all digits. For example, "13800138000"
     * passes, "1380013800a" fails the digit check, and "138 0013 8000" is 13 characters after
     * trimming and fails.
     */
    private boolean inspectPhoneNumber() {
        if (mInputPhone != null) {
            String phone = mInputPhone.getText().toString().trim();
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                return isNumber(phone);
            }
        }
        return false;
    }

    private boolean isNumber(String phone) {
        // matches() must consume the whole string, so a single non-digit character anywhere gives
        // false.
        Pattern pattern = Pattern.compile("[0-9]+");
        return pattern.matcher(phone).matches();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_WRITE_PERMISSIONS:
                // An empty grantResults array, which can happen when the request is interrupted,
                // is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    ToastUtils.showToast(getString(R.string.need_read_permission));
                }
                break;
            case CAMERA_PERMISSION_REQUET_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the capture starts directly, without checking the permission
                    // again.
                    photoGraphWithCamera();
                } else {
                    ToastUtils.showToast(getString(R.string.need_camera_permission));
                }
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countTimer is null only if the activity is destroyed before initView ran. Otherwise it
        // is finished and stopped so no tick runs after destruction.
        if (countTimer != null) {
            countTimer.onFinish();
            countTimer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fill_store_profile;
    }
}
