/*
 * Runs the profile and settings screen. It shows the cached user's Base64-encoded name and avatar,
 * opens the name, password and language screens, and clears the internal cache or logs out after a
 * confirmation dialog. A new avatar comes either from the camera, written to a temp file, or from
 * the gallery; each path first asks for its permission, then onActivityResult turns the result
 * into a file path and uploadimg posts it as a multipart form. OkHttp's callback thread hands the
 * outcome to the main-thread handler as code 200 or 100, and on 200 the returned image URL is sent
 * through WXApi.UpdataInfo and saved into the cached user. A full-screen PhotoView overlay and a
 * popup window can sit above the layout, and onBackPressed closes them before leaving.
 */
package com.drabenor.xyzx.ui.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.BitmapUtil;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.PopupWindowUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.drabenor.xyzx.widget.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class UserInfoActivity extends BaseActivity {

    /**
     * Re-read from getCurrentUser in every onResume; a successful avatar update mutates this
     * object and saves it.
     */
    private User user;
    private RelativeLayout mRlAvater;
    private CircleImageView img_avater;

    private TextView username;
    private TextView mAccount;
    private RelativeLayout setnamelayout;
    private RelativeLayout setimglayout;
    private LinearLayout mParentRoot;
    /**
     * Photo-source popup, kept so that the camera, album and back paths can dismiss it.
     */
    private PopupWindow mAvaterWindow;

    private RelativeLayout mChangePassword;
    private RelativeLayout mLanguage;
    private RelativeLayout mCachedClear;
    private TextView mCache;
    private Button mLog_out;

    //  照片
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Recreated for each upload and closed either by the handler or by the profile-update
     * callbacks.
     */
    private LoadingDialog dialog;
    /**
     * Request codes only need to differ within their own channel: 0x100 and 0x11 route activity
     * results, and 0x01 and 0x10 route permission results.
     */
    private static final int PHOTOGRAPH_CODE = 0x100;//相机
    private static final int READ_WRITE_PERMISSIONS = 0x01;
    private static final int CAMERA_PERMISSION_REQUET_CODE = 0x10;
    private static final int ALBUM_REQUEST_CODE = 0x11;
    /**
     * Set only after the temp file is created; the camera result uploads from this path.
     */
    private File mOutPutImageFile;
    /**
     * Written on OkHttp's thread just before message 200 is sent, and read by the handler when it
     * processes that message.
     */
    private String imgurl;
    /**
     * True while the full-screen avatar overlay is attached; onBackPressed checks it first.
     */
    private boolean EntryFullScreenAvater = false;

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.general_settings));
        img_avater = findViewById(R.id.img_avater);
        setimglayout = findViewById(R.id.setimglayout);
        setnamelayout = findViewById(R.id.setnamelayout);
        username = findViewById(R.id.username);

        mRlAvater = findViewById(R.id.rl_avater);

        mParentRoot = findViewById(R.id.user_info_ln);
        mAccount = findViewById(R.id.account_my);
        mChangePassword = findViewById(R.id.change_password);
        mLanguage = findViewById(R.id.language_select);
        mCachedClear = findViewById(R.id.app_cached_cleared);
        mCache = findViewById(R.id.text_cache);
        mLog_out = findViewById(R.id.log_out);
        mChangePassword.setOnClickListener(this);
        mLanguage.setOnClickListener(this);
        mCachedClear.setOnClickListener(this);
        mLog_out.setOnClickListener(this);
        // Fills the cache-size label once during setup; clearCache refreshes it afterwards.
        readCacheData();

        setimglayout.setOnClickListener(this);
        setnamelayout.setOnClickListener(this);
        mRlAvater.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        user = getCurrentUser();
        // A non-empty name is decoded from Base64, and if decoding throws IllegalArgumentException
        // the stored text is shown as it is. Phone takes priority over email for the account
        // label, which is filled only when the name decodes.
        if(user != null && !TextUtils.isEmpty(user.username)){
            try {
                username.setText(EncodeUtils.decodeBase64(user.username));
                if(!TextUtils.isEmpty(user.phone)){
                    mAccount.setText(user.phone);
                }else if(!TextUtils.isEmpty(user.email)){
                    mAccount.setText(user.email);
                }
            }catch(IllegalArgumentException e){
                username.setText(user.username);
            }
        }else{
            username.setText(getString(R.string.click_add_nick));
        }
        // The picture field is also Base64; the decoded string goes to Glide, but only when
        // ActivityUtils.isValidContextForGlide accepts this activity.
        if(user != null && !TextUtils.isEmpty(user.picture)){
            if (ActivityUtils.isValidContextForGlide(this)) {
                Glide.with(UserInfoActivity.this).load( EncodeUtils.decodeBase64(user.picture)).into(img_avater);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The photograph and select_from_album buttons live in the popup inflated by
        // changeAvaterWindow, which registers this same listener on them.
        switch (v.getId()) {
            case R.id.setimglayout:
                changeAvaterWindow();
                break;
            case R.id.photograph:
                checkedPermissionWithCamera();
                break;
            case R.id.select_from_album:
                openAlbumByCheked();
                break;
            case R.id.rl_avater:
                startFullScreenAvater();
                break;
            case R.id.setnamelayout:
                Intent intent2 = new Intent(this, UpdataNameActivity.class);
                // Passes the text currently shown so that the editor starts prefilled.
                intent2.putExtra("nick",username.getText());
                startActivity(intent2);
                break;
            case R.id.change_password:
                startActivity(new Intent(this, ChangePassWordActivity.class));
                break;
            case R.id.language_select:
                startActivity(new Intent(this, LanguageSelectedActivity.class));
                break;
            case R.id.app_cached_cleared:
                // The cache is cleared only from the positive button. The buttons are styled after
                // show() because getButton returns them only once the dialog has been shown.
                AlertDialog cleardialog = new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.cache_clear_discription))
                        .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(getResources().getString(R.string.confirm_only), (dialog, which) -> {
                            dialog.dismiss();
                            clearCache();
                        }).create();
                cleardialog.show();
                cleardialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.header_bg));
                cleardialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
                cleardialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
                break;
            case R.id.log_out:
                // Follows the same pattern as the cache dialog: logout runs only from the positive
                // button, and the buttons are styled after show().
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.loginout_text))
                        .setNegativeButton(getResources().getString(R.string.cancledialog), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(getResources().getString(R.string.sure), (dialog, which) -> {
                            dialog.dismiss();
                            logout();
                        }).create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.header_bg));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
                break;
            default:
                break;
        }
    }

    private void checkedPermissionWithCamera() {
        // When CAMERA is not granted, the request's answer arrives in onRequestPermissionsResult,
        // which starts the camera if permission is granted.
        int cameraPermission = ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUET_CODE);
        } else {
            photoGraphWithCamera();
        }
    }

    private void photoGraphWithCamera() {
        if (mAvaterWindow != null) {
            mAvaterWindow.dismiss();
        }
        // Reuses one file in the external cache dir and deletes any earlier capture first, so the
        // camera writes into a fresh, empty file.
        File outPutImage = new File(getExternalCacheDir(), "tmp_capture.jpg");
        try {
            if (outPutImage.exists()) {
                outPutImage.delete();
            }
            outPutImage.createNewFile();
            mOutPutImageFile = outPutImage; //将拍照结果保存
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getApplicationContext()
                    .getPackageName() + ".photograph.fileprovider", outPutImage);
        } else {
            imageUri = Uri.fromFile(outPutImage);

        }
        // The camera writes the full image to EXTRA_OUTPUT, so onActivityResult reads only
        // resultCode and never the returned Intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, PHOTOGRAPH_CODE);
    }

    private void changeAvaterWindow() {
        // The popup's two buttons forward to onClick, and the window is kept so it can be
        // dismissed later.
        View root = LayoutInflater.from(this).inflate(R.layout.item_style_avater, null);
        View photogaph_btn = root.findViewById(R.id.photograph);
        photogaph_btn.setOnClickListener(this);
        View album_btn = root.findViewById(R.id.select_from_album);
        album_btn.setOnClickListener(this);

        mAvaterWindow = PopupWindowUtils.createWindowAtLocation(this, mParentRoot, root);
    }

    private void startFullScreenAvater() {
        // The overlay is added directly to the activity's content frame, on top of the inflated
        // layout.
        ViewGroup root = getWindow().getDecorView().findViewById(android.R.id.content);
        View fullScreenView = root.findViewById(R.id.avater_fullscreen);
        // Removes any overlay left from a previous tap so that two never stack.
        if (fullScreenView != null) {
            root.removeView(fullScreenView);
        }

        // A PhotoView allows pinch zoom, and making it clickable and focusable lets it take
        // touches instead of passing them to the views beneath.
        PhotoView avaterView = new PhotoView(getBaseContext());
        avaterView.setFocusable(true);
        avaterView.setClickable(true);
        avaterView.setBackgroundColor(getResources().getColor(android.R.color.black));
        avaterView.setId(R.id.avater_fullscreen);
        // Shows the decoded picture when one is set, otherwise the bundled default avatar.
        if (user != null && !TextUtils.isEmpty(user.picture)) {
            if (!TextUtils.isEmpty(user.picture)) {
                if (ActivityUtils.isValidContextForGlide(this)) {
                    Glide.with(UserInfoActivity.this).load(EncodeUtils.decodeBase64(user.picture)).into(avaterView);
                }
            }
        } else {
            if (ActivityUtils.isValidContextForGlide(this)) {
                Glide.with(UserInfoActivity.this).load(R.drawable.ic_default_avater).into(avaterView);
            }
        }
        // Uses FrameLayout params because the content view is a FrameLayout, and the overlay fills
        // it completely.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
        avaterView.startAnimation(animation);
        EntryFullScreenAvater = true;
        root.addView(avaterView, layoutParams);
    }

    private void exiteFullScreen() {
        ViewGroup root = getWindow().getDecorView().findViewById(android.R.id.content);
        View fullScreenView = root.findViewById(R.id.avater_fullscreen);
        Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
        // The view is removed right after the fade-out animation starts.
        fullScreenView.startAnimation(exitAnimation);
        root.removeView(fullScreenView);
        EntryFullScreenAvater = false;
    }

    private void openAlbumByCheked() {
        if (mAvaterWindow != null) {
            mAvaterWindow.dismiss();
        }
        // From API 23 on, the storage permission is requested on every tap, and openAlbum runs
        // from onRequestPermissionsResult once it is granted. Below 23 permissions are granted at
        // install time, so the gallery opens at once.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            requestPermissions(storagePermissions, READ_WRITE_PERMISSIONS);
        } else {
            openAlbum();
        }
    }

    private void openAlbum() {
        // ACTION_PICK on the external images collection returns a content URI in the result
        // Intent's data.
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("data=" + data + ", requestCode=" + requestCode);
        if (requestCode == ALBUM_REQUEST_CODE) {
            // Backing out of the picker gives null data, and then nothing is uploaded.
            if (data == null) {
                return;
            }
            String imagePath = null;
            Uri uri = data.getData();
            // Queries the DATA column to turn the picked URI into a file-system path.
            Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // When the cursor is null, the path is cut out of data.toString(), and an Intent whose
            // text lacks "file" is rejected. The code takes the second colon-separated piece and
            // drops two chars from each end, so the piece "ab/p/q.jpgcd" gives "/p/q.jpg", which
            // then has to exist as a file.
            if (cursor == null) {
                String value = data.toString();
                if (!value.contains("file")) {
                    ToastUtils.showToast(getString(R.string.third_album_error));
                    return;
                }
                String[] split = value.split(":");
                imagePath = split[1].substring(2, split[1].length() - 2);
                File fileD = new File(imagePath);
                if (!fileD.exists()) {
                    ToastUtils.showToast(getString(R.string.third_album_error));
                    return;
                }
                L.e("cursor == null, path=" + imagePath);
            } else {
                // Only the first row of the cursor is read.
                int i = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(i);
                L.e("path=" + imagePath);
            }
            // The dialog stays open until the handler or the profile update closes it.
            dialog = new LoadingDialog(UserInfoActivity.this, getResources().getString(R.string.isuploadingImg));
            dialog.show();
            uploadimg(imagePath);

        } else if(requestCode == PHOTOGRAPH_CODE){
            // A cancelled capture leaves the temp file unused, and nothing is uploaded.
            if (resultCode == RESULT_OK) {
                dialog = new LoadingDialog(UserInfoActivity.this, getResources().getString(R.string.isuploadingImg));
                dialog.show();
                uploadimg(mOutPutImageFile.getAbsolutePath());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the overlay first, then the popup, and leaves the screen only when neither
        // is showing.
        if (EntryFullScreenAvater) {
            exiteFullScreen();
        } else if (mAvaterWindow != null && mAvaterWindow.isShowing()) {
            mAvaterWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case READ_WRITE_PERMISSIONS:
                // An empty grantResults means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    ToastUtils.showToast(getString(R.string.disallow_permission));
                }
                break;
            case CAMERA_PERMISSION_REQUET_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photoGraphWithCamera();
                } else {
                    App.toast(R.string.need_camera_permission);
                }
                break;
        }
    }

    private void uploadimg(String path) {
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("uuid", getUuid());
        // The upload sends the file at the path that BitmapUtil.compressImage returns for the
        // argument 20, not the original file.
        path = BitmapUtil.compressImage(path, 20);
        File file = new File(path);
        // The form has two fields: "uuid" and an "image" file part named after the compressed
        // file.
        builder.addFormDataPart("image", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
        MultipartBody build = builder.build();
        Request.Builder reqBuilder = new Request.Builder();
        // The token comes from SpUtils.getHttpToken for this context.
        reqBuilder.addHeader("Authorization", SpUtils.getHttpToken(this));
        reqBuilder.url("http://app.vendor.example/api/file/upload/image");
        reqBuilder.post(build);
        Request request = reqBuilder.build();
        // A new client is built for each upload. enqueue runs the call off the main thread and
        // calls back on OkHttp's thread, so results reach the views only through the handler.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 100;
                // Code 100 means the upload failed, and 200 means the server returned the image
                // URL in "data".
                handler.sendMessage(message);
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body, and an OkHttp body can be consumed only
                // once.
                String string = response.body().string();
                L.i(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // As with the name update, only errorCode "1000" counts as success; other
                    // codes and unparsable bodies both send 100.
                    if (jsonObject.getString("errorCode").equals("1000")) {
                        imgurl = jsonObject.getString("data");
                        Message message = new Message();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 100;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 100;
                    handler.sendMessage(message);
                }
                call.cancel();
            }
        });
    }

    /**
     * Field initialisers run while the activity is constructed on the main thread, so
     * Looper.myLooper() here is the main looper and handleMessage may update views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    dialog.close();
                    ToastUtils.showToast(getResources().getString(R.string.uploadfail));
                    break;
                case 200:
                    // Sends the uploaded image URL as the third argument with a null name,
                    // mirroring the name screen, which passes a null third argument.
                    WXApi.getInstance().UpdataInfo(getUuid(), null, imgurl, new StringCallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showToast(getResources().getString(R.string.updata_fail));
                            dialog.close();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            L.i(response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("errorCode").equals("1000")) {
                                    ToastUtils.showToast(getResources().getString(R.string.updata_success));
                                    // Glide runs only while the activity is neither finishing nor
                                    // destroyed, because this reply can arrive after the user has
                                    // left.
                                    if(!UserInfoActivity.this.isFinishing()&&!UserInfoActivity.this.isDestroyed()){
                                        Glide.with(UserInfoActivity.this).load(EncodeUtils.decodeBase64(imgurl)).into(img_avater);
                                    }
                                    // The cached user keeps the URL as the server returned it;
                                    // onResume and the full-screen view decode it from Base64
                                    // again.
                                    user.picture = imgurl;
                                    SpUtils.getInstance().saveValue(UserInfoActivity.this, Constant.SHAREDPREFRENCE_USER, JsonUtils.objectToString(user));
                                } else {
                                    ToastUtils.showToast(getResources().getString(R.string.updata_fail));
                                }
                                dialog.close();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showToast(getResources().getString(R.string.updata_fail));
                                dialog.close();
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Only WRITE_EXTERNAL_STORAGE is requested before the gallery opens, so grantResults[0] is
     * that permission's answer.
     */
    String [] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private void readCacheData() {
        // Measures only the internal cache dir; the camera temp file in the external cache dir is
        // neither counted nor deleted.
        File cacheDir = getCacheDir();
        long fileSize = FileUtils.getFileSize(cacheDir);
        String formetFileSize = BitmapUtil.formetFileSize(fileSize);
        mCache.setText(formetFileSize);

    }

    /**
     * Called from the dialog's positive button. The loading dialog is shown around the call to
     * FileUtils.deleteFilesByDirectory, and then the size label is recomputed.
     */
    public void clearCache() {
        showLoadingDialog(getString(R.string.cleaning));
        File cacheDir = getCacheDir();
        FileUtils.deleteFilesByDirectory(cacheDir);
        readCacheData();
        dismissLoadingDialog();
        ToastUtils.showToast(getString(R.string.clean_over));

    }

    private void logout(){
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid",getUuid());
        // Sends {"uuid": ...} as JSON, and since both callbacks are empty the reply is ignored.
        OkHttpUtils.postString().url("http://app.vendor.example/api/user/loginout").content(JsonUtils.mapToJson(params)).mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }
            @Override
            public void onResponse(String response, int id) {
            }
        });
        // Runs right after the request is queued, without waiting for the server.
        App.logout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending 100 and 200 messages so that none is handled after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
