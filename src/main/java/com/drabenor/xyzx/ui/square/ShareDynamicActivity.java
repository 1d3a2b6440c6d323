/*
 * Lets the user write a post of text plus up to nine pictures or one video, optionally tagged with
 * a location, and uploads it as a multipart form. Media are picked through PictureSelector and
 * come back in onActivityResult. That method replaces selectList and either refreshes the grid at
 * once or first runs a background video compression that fills in the compressed and thumbnail
 * paths. A main-looper handler drives the grid refresh, a one-shot AMap location fix, and closing
 * the screen with SHARE_RESULT_CODE after a successful upload. The location switch is read from
 * SharedPreferences at start and written back in onDestroy.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.video.compress.SiliCompressor;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ShareDynamicActivity extends BaseActivity {

    /**
     * Type codes that GridImageAdapter passes to onAddPicClick. They are not request codes, so
     * ALBUM_SELECT sharing the value 3 with CAMERA_PIC does not clash.
     */
    public static final int ALBUM_SELECT = 3;
    public static final int RECORD_VIDEO = 2;
    public static final int TAKE_PHOTO = 1;
    /**
     * Cap on picked media, used both by the adapter and by every picker launch.
     */
    private int maxSelectNum = 9;
    private int themeId;
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult;
     * REQUET_CODE_FOR_LOCATION and CHOOSE_REQUEST belong to the same set.
     */
    private static final int CAMERA_PIC = 3;
    private static final int CAMERA_VIDEO = 4;
    private EditText mEditContent;
    private RecyclerView mPostResViews;
    /**
     * Handler message codes, a separate namespace from the request codes, so REFRESH_GRID_ITEM
     * reusing the value 2 of RECORD_VIDEO does no harm.
     */
    private static final int REFRESH_GRID_ITEM = 2;
    private static final int LOCATION_YOURS = 16;
    private static final int DELETE_COMPRESS = 17;
    private static final int REQUET_CODE_FOR_LOCATION = 1;
    /**
     * Result code set just before finishing after a successful upload, so the opening screen can
     * tell that a post went out.
     */
    public static final int SHARE_RESULT_CODE = 768;
    private static final int CHOOSE_REQUEST = 188;
    private GridImageAdapter mAdapter;
    private TextView mChoseTopicTv;
    private TextView mLocationTv;
    private ImageView mEnableYourLocation;
    private ScrollView mScrollContent;
    /**
     * Current state of the location switch. It is seeded from preferences in locationOrNot,
     * flipped by the switch icon, used by postFormToServer to decide whether to send a location,
     * and saved in onDestroy.
     */
    private boolean mEnableGps = false;
    private ImageView mLoacationIcon;

    @Override
    protected void initViews() {
        // findView must run first, because locationOrNot and setPostTextEnable use the views it
        // looks up.
        findView();
        locationOrNot();
        setPostTextEnable(false);
        // Three-column vertical grid of picked media, with the add button supplied by the adapter.
        GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mPostResViews.setLayoutManager(manager);
        mAdapter = new GridImageAdapter(this, onAddPicClickListener);
        mAdapter.setSelectMax(maxSelectNum);
        mPostResViews.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // selectList is only non-empty after a pick result. The position indexes it
                // directly, so the grid must show selectList in the same order.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // The mapped type picks the viewer: 1 for a picture, 2 for a video, 3 for
                    // audio.
                    int type = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (type) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(ShareDynamicActivity.this)
                                    .themeStyle(themeId)
                                    .openExternalPreview(position, selectList);

                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(ShareDynamicActivity.this).externalPictureVideo(media.getCompressPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(ShareDynamicActivity.this).externalPictureAudio(media.getPath());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        mPostResViews.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //使输入框失去焦点
                closeInputMethod();
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // reach the grid after the keyboard closes.
                return false;
            }
        });
        mEnableYourLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is updated with the new value before the flag flips. Turning off resets
                // the location text; turning on leaves it until a fix arrives.
                updateEnableView(!mEnableGps);
                mEnableGps = !mEnableGps;
                if (mEnableGps) {
                    Message.obtain().what = LOCATION_YOURS;
                    mHander.sendEmptyMessage(LOCATION_YOURS);
                }
            }
        });
        selectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed here, so a post of only spaces and no media is refused with
                // a toast rather than sent.
                if (TextUtils.isEmpty(mEditContent.getText().toString().trim()) && selectList.size() <= 0) {
                    ToastUtils.showToast(getString(R.string.post_nothing_disenable));
                } else {
                    showLoadingDialog(getString(R.string.posting));
                    postFormToServer();
                }
            }
        });
        mEditContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text enables Post. Clearing the text disables it only when no media are
                // picked, so media alone keep it enabled.
                if (s.length() > 0) {
                    setPostTextEnable(true);
                } else if (s.length() == 0 && selectList.size() <= 0) {
                    setPostTextEnable(false);
                }
                // Fires only when the length is exactly 1000; this code does not block longer
                // input itself.
                if (s.length() == 1000) {
                    ToastUtils.showToast(getString(R.string.most_text_limit));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void findView() {
        mEditContent = findViewById(R.id.et_content);
        mPostResViews = findViewById(R.id.recycler_post);
        mChoseTopicTv = findViewById(R.id.chose_topic_tv);
        mLocationTv = findViewById(R.id.location_tv);
        mEnableYourLocation = findViewById(R.id.enable_or_disenable);
        mScrollContent = findViewById(R.id.scroll_content);
        mLoacationIcon = findViewById(R.id.icon_location);
        // the location text (clickable while location is on) picks a place: REQUET_CODE_FOR_LOCATION
        mLocationTv.setOnClickListener(v -> startActivityForResult(new Intent(this, MyLocationActivity.class), REQUET_CODE_FOR_LOCATION));
        // The same theme is used for the picker screens and for the picture preview.
        themeId = R.style.picture_default_style;
        titleView.setText(getString(R.string.post_dynamic));
        selectTextView.setVisibility(View.VISIBLE);
        selectTextView.setTextSize(16);
        selectTextView.setText(getString(R.string.post));
    }

    private void locationOrNot() {
        // Same preferences file and key as saveEnableGps, so the last saved choice is restored
        // here (default false).
        SharedPreferences sharedPreferences = getSharedPreferences("location_enable_or_not", Context.MODE_PRIVATE);
        boolean enableLocation = sharedPreferences.getBoolean("enable_location", false);
        updateEnableView(enableLocation);
        //从本地读取是否启用定位
        mEnableGps = enableLocation;
        if (mEnableGps) {
            Message.obtain().what = LOCATION_YOURS;
            mHander.sendEmptyMessage(LOCATION_YOURS);
        }
    }

    /**
     * Bound to the main looper, so grid, location and finish work all runs on the UI thread
     * whichever thread posts the message.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOCATION_YOURS:
                    //设定位置
                    initLocation();
                    break;
                case REFRESH_GRID_ITEM:
                    // The adapter is given the current list reference, because onActivityResult
                    // and the compress task replace selectList with a new list object.
                    mAdapter.setList(selectList);
                    mAdapter.notifyDataSetChanged();
                    if (selectList.size() > 0 && selectTextView != null) {
                        setPostTextEnable(true);
                    }
                    break;
                case DELETE_COMPRESS:
                    // Finishing triggers onDestroy, which deletes the compressed video directory
                    // and the picker cache once the upload is done.
                    setResult(SHARE_RESULT_CODE);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Current picked media, shared by the grid, the previews, the compress task and the upload.
     * Pick results replace it rather than add to it.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * 添加图片、视频的点击回调
     */
    private GridImageAdapter.OnAddPicClickListener onAddPicClickListener = new GridImageAdapter.OnAddPicClickListener() {
        @Override
        public void onAddPicClick(int type) {
            // Each branch passes selectList as the preselected media and compresses images of 100
            // KB or more; the branches differ in source and request code.
            if (type == ALBUM_SELECT) {
                //相册
                PictureSelector.create(ShareDynamicActivity.this)
                        .openGallery(PictureMimeType.ofAll())
                        .theme(themeId)
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .previewVideo(true)
                        .isCamera(false)
                        .isZoomAnim(true)
                        .enableCrop(false)
                        .compress(true)
                        .synOrAsy(true)
                        .glideOverride(160, 160)
                        .isGif(true)
                        .openClickSound(false)
                        .selectionMedia(selectList)
                        .minimumCompressSize(100)
                        .forResult(CHOOSE_REQUEST);
            } else if (type == TAKE_PHOTO) {
                //单独拍照
                PictureSelector.create(ShareDynamicActivity.this)
                        .openCamera(type)
                        .theme(themeId)
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .previewVideo(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .enableCrop(false)
                        .compress(true)
                        .synOrAsy(true)
                        .glideOverride(160, 160)
                        .isGif(true)
                        .openClickSound(false)
                        .selectionMedia(selectList)
                        .minimumCompressSize(100)
                        .forResult(CAMERA_PIC);
            } else if (type == RECORD_VIDEO) {
                //单独录视频
                PictureSelector.create(ShareDynamicActivity.this)
                        .openCamera(type)
                        .theme(themeId)
                        .maxSelectNum(maxSelectNum)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .previewImage(true)
                        .previewVideo(true)
                        .isCamera(true)
                        .isZoomAnim(true)
                        .enableCrop(false)
                        .compress(true)
                        .synOrAsy(true)
                        .glideOverride(160, 160)
                        .isGif(true)
                        .openClickSound(false)
                        .recordVideoSecond(10)
                        .selectionMedia(selectList)
                        .minimumCompressSize(100)
                        .forResult(CAMERA_VIDEO);
            }
        }
    };

    /**
     * Rebuilt on each location request and destroyed in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    //设置定位参数
    public AMapLocationClientOption mLocationOption = null;

    private void initLocation() {
        // Any earlier client is destroyed before a new one is made, so toggling the switch
        // repeatedly does not leave several clients running.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果：
        mLocationOption.setOnceLocation(true);
        //获取最近精度最高的一次定位结果：
        mLocationOption.setOnceLocationLatest(true);
        //设置网络连接超时时间
        mLocationOption.setHttpTimeOut(20000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // The loading dialog is dismissed first, whatever the outcome of the fix.
            dismissLoadingDialog();
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    String province = aMapLocation.getProvince();
                    String city = aMapLocation.getCity();
                    String aoiName = aMapLocation.getAoiName();
                    // With province "P", city "C" and area "A" the label becomes "PC-A". Without
                    // an area it becomes "PC". Without a city the label keeps its previous text.
                    if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(aoiName)) {
                        mLocationTv.setText(province.concat(city).concat("-").concat(aoiName));
                    } else if (!TextUtils.isEmpty(city)) {
                        mLocationTv.setText(province.concat(city));
                    }
                } else {
                    //定位失败时，输出错误码和错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the earlier selection and location text stay
        // as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                    //单独拍照返回
                case CAMERA_PIC:
                    // A photo needs no compression, so the grid is refreshed straight away with
                    // the returned list.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    Log.e("TAG", "02--CHOOSE_REQUEST selectList = " + selectList);
                    mHander.sendEmptyMessage(REFRESH_GRID_ITEM);
                    break;
                //图片选择结果回调
                case CHOOSE_REQUEST:
                case CAMERA_VIDEO:
                    //视频图片选择
                    selectList = PictureSelector.obtainMultipleResult(data);
                    Log.e("TAG", "CAMERA_VIDEO selectList = " + selectList);
                    // Only the first item is checked, since a recording returns a single item and
                    // the gallery never mixes pictures and videos. The grid is refreshed from
                    // onPostExecute once compression has filled in the compress and cut paths.
                    if (PictureMimeType.isVideo(selectList.get(0).getPictureType())) {
                        // Target folder for compressed videos and their thumbnails under the
                        // public Movies directory.
                        File movieDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Silicompressor/videos");
                        // mkdirs returns false when the folder already exists, so isDirectory is
                        // checked as well. If both fail, the method returns and the grid is not
                        // refreshed.
                        if (movieDir.mkdirs() || movieDir.isDirectory()) {
                            VideoCompressAsyncTask compressVideo = new VideoCompressAsyncTask(ShareDynamicActivity.this);
                            compressVideo.execute(selectList.get(0).getPath(), movieDir.getAbsolutePath());
                        } else {
                            return;
                        }
                    } else {
                        mHander.sendEmptyMessage(REFRESH_GRID_ITEM);
                    }
                    break;
                case REQUET_CODE_FOR_LOCATION:
                    //选择的位置信息
                    String location = data.getStringExtra("location");
                    mLocationTv.setText(location);
                    break;

            }
        }
    }

    /**
     * 强制关闭键盘
     */
    public void closeInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without a focused view there is no window token to hide the keyboard from, so
            // nothing is done.
            if (imm == null || getCurrentFocus() == null) {
                return;
            }
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            L.e("e =" + e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled here, and it goes through onBackPressed so the
        // unsaved-post confirmation still applies.
        switch (v.getId()) {
            case R.id.back_icon_settings:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void quitwithConfirm() {
        AlertDialog billDialog =
                new AlertDialog.Builder(this).create();
        final View view =
                getLayoutInflater().inflate(R.layout.quit_post_with_confirm, null);
        // The zero insets let the custom layout fill the dialog without the default padding.
        billDialog.setView(view, 0, 0, 0, 0);
        billDialog.show();
        // Window attributes are set after show(), when the dialog window exists, to center it and
        // wrap its height.
        if (null != billDialog.getWindow()) {
            WindowManager.LayoutParams params = billDialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            billDialog.getWindow().setAttributes(params);
        }
        TextView quitPost = view.findViewById(R.id.quit_post);
        TextView conTinuePost = view.findViewById(R.id.continue_to_post);
        if (quitPost != null && conTinuePost != null) {
            quitPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting finishes without setting a result, so the caller does not receive
                    // SHARE_RESULT_CODE.
                    billDialog.dismiss();
                    ShareDynamicActivity.this.finish();
                }
            });
            conTinuePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    billDialog.dismiss();
                }
            });
        }
    }

    /**
     * On shows the active icons and makes the location text clickable and blue. Off makes it
     * unclickable, grey, and resets it to the placeholder title.
     */
    private void updateEnableView(boolean enableLocation) {
        if (enableLocation) {
            mEnableYourLocation.setImageResource(R.drawable.icon_square_location_on);
            mLoacationIcon.setImageResource(R.drawable.icon_location_open);
            mLocationTv.setClickable(true);
            mLocationTv.setTextColor(getResources().getColor(R.color.login_blue));
        } else {
            mEnableYourLocation.setImageResource(R.drawable.icon_square_location_off);
            mLocationTv.setClickable(false);
            mLocationTv.setText(getString(R.string.location_title));
            mLoacationIcon.setImageResource(R.drawable.icon_square_location);
            mLocationTv.setTextColor(getResources().getColor(R.color.location_text));
        }
    }

    private void saveEnableGps() {
        SharedPreferences sharedPreferences = getSharedPreferences("location_enable_or_not", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Persists the flag under the key locationOrNot reads, so the next opening restores the
        // switch.
        editor.putBoolean("enable_location", mEnableGps);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Any picked media or any text, whitespace included, asks for confirmation before leaving.
        if (selectList.size() > 0 || !TextUtils.isEmpty(mEditContent.getText().toString())) {
            quitwithConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_dynamic;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so no refresh, location start or finish runs after the
        // activity is gone.
        if (mHander != null) {
            mHander.removeCallbacksAndMessages(null);
        }
        PictureFileUtils.deleteVideoCompressDirFile();
        PictureFileUtils.deleteCacheDirFile(this);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // The switch state is saved on every destroy, whether or not the post was sent.
        saveEnableGps();
    }

    /**
     * Disabled means unclickable and drawn at half opacity; the post click handler also checks for
     * empty content on its own.
     */
    private void setPostTextEnable(boolean enable) {
        if (enable) {
            selectTextView.setClickable(true);
            selectTextView.setAlpha(1.0f);
        } else {
            selectTextView.setClickable(false);
            selectTextView.setAlpha(0.5f);
        }
    }

    /**
     * 异步压缩视频
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {
        /**
         * Created with the activity as context; its callbacks use the outer activity's dialog,
         * handler and selectList.
         */
        Context context;

        public VideoCompressAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the background work, so the progress
            // dialog is up during compression.
            showLoadingDialog(getString(R.string.compress_filing));
        }

        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            try {
                // paths[0] is the original video and paths[1] the output folder. The returned path
                // of the compressed file is stored on the first item.
                filePath = SiliCompressor.with(ShareDynamicActivity.this).compressVideo(paths[0], paths[1]);
                selectList.get(0).setCompressPath(filePath);
                // The thumbnail is taken from the original video, not the compressed one, and
                // written to the same folder. Its path is kept as the item's cut path, which the
                // upload sends.
                String thumbPath = generateFramePicInVideo(paths);
                selectList.get(0).setCutPath(thumbPath);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // The result is null when a URISyntaxException is thrown, and onPostExecute treats
            // null as failure.
            return filePath;
        }

        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            dismissLoadingDialog();
            if (compressedFilePath == null) {
                // On failure the selection is dropped entirely so no video with a missing
                // compressed file stays in the grid.
                selectList = new ArrayList<>();
                ToastUtils.showToast(getString(R.string.operation_failed));
            } else {
                ToastUtils.showToast(getString(R.string.compress_success));
            }
            // The grid is refreshed either way, showing the compressed item or an empty list.
            mHander.sendEmptyMessage(REFRESH_GRID_ITEM);
        }

    }

    private String generateFramePicInVideo(String[] paths) {
        //生成视频某一帧
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        retriever.setDataSource(paths[0]);
        // The time is in microseconds, so 500 asks for the frame nearest half a millisecond in,
        // effectively the first frame.
        Bitmap bitmap = retriever.getFrameAtTime(500, MediaMetadataRetriever.OPTION_CLOSEST);
        // The retriever is released before writing, since only the bitmap is needed from here on.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Named by the current millisecond time, so each call writes a new file in the given
        // folder.
        File file = new File(paths[1], System.currentTimeMillis() + ".jpg");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // With no frame the file is still created but left empty, and its path is returned
            // anyway.
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.getAbsolutePath();
    }

    private void postFormToServer() {
        Map<String, File> filesMap = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        File file = null;
        // Type "0" marks a picture post; it becomes "1" as soon as a video is found.
        params.put("type", "0");
        // Files are keyed by file name, so two picks with the same name keep only the later file.
        for (LocalMedia media : selectList) {
            if (PictureMimeType.isVideo(media.getPictureType())) {
                //判断是否为视频文件
                file = new File(media.getCompressPath());
                File thumbFile = new File(media.getCutPath());
                // A video post sends the thumbnail and the compressed video, and the loop stops at
                // the first video found.
                params.put("type", "1");
                filesMap.put(thumbFile.getName(), thumbFile);
                filesMap.put(file.getName(), file);
                break;//确保只加一次视频文件
            } else {
                //判断是否压缩过
                if (!TextUtils.isEmpty(media.getCompressPath())) {
                    file = new File(media.getCompressPath());
                } else if (!TextUtils.isEmpty(media.getCutPath())) {
                    file = new File(media.getCutPath());
                } else {
                    file = new File(media.getPath());
                }
                filesMap.put(file.getName(), file);
            }
        }

        params.put("owner", getUuid());
        params.put("content", mEditContent.getText().toString());
        // The location is sent only while the switch is on, and the default placeholder text is
        // sent as an empty string.
        if (mEnableGps) {
            if (getString(R.string.default_location).equals(mLocationTv.getText().toString())) {
                params.put("location", "");
            } else {
                params.put("location", mLocationTv.getText().toString());
            }
        }

        OkHttpUtils.post()
                   .files("files", filesMap).url("https://app.example/carwalk/share/publish").params(params).build()
                   .execute(new StringCallBack() {
                       @Override
                       public void onError(Call call, Exception e, int id) {
                           ToastUtils.showToast(getString(R.string.upload_failed));
                           dismissLoadingDialog();
                       }

                       @Override
                       public void onResponse(final String response, int id) {
                           // Any response reaching onResponse counts as success: a toast shows,
                           // the dialog closes and DELETE_COMPRESS finishes the screen with
                           // SHARE_RESULT_CODE.
                           ToastUtils.showToast(getString(R.string.post_success_fully));
                           dismissLoadingDialog();
                           mHander.sendEmptyMessage(DELETE_COMPRESS);
                       }
                   });
    }
}
