/*
 * Plays one camera video from the PicFile in the intent, using a local copy recorded in the
 * database if one exists, otherwise streaming a URL built for the camera mode through the app
 * proxy. onCreate must bind views before initData, because initData starts playback on them. A
 * download click queues an Aria task, and the @Download callbacks drive a progress text and
 * animation. On completion, a message goes to a background HandlerThread that stores the saved
 * path in the database. isDownLoading makes back presses ask for confirmation, and onDestroy
 * unregisters from Aria, stops tasks and quits that thread.
 */
package com.drabenor.xyzx.ui.album;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.LocalPicOrVideo;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.constant.XiaoYuApi;
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.net.MiniAPi;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.LoadingDialog;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;

import java.io.File;

import okhttp3.Call;

/**
 * 看视频页面
 */
public class VideoPlayActivity extends EmptyBaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoPlayActivity";
    private RelativeLayout mDownload;
    private VDVideoPlayerStandard jcVideoPlayerStandard;
    private PicFile video;
    /**
     * Remote address of the video. In Xiaoyu mode it is the Download endpoint on port 2018 with
     * the file path Base64-encoded; otherwise it is MiniAPi.HOST_NO_SLASH followed by the raw
     * path.
     */
    private String fileUrl;
    private ImageView mImgShow;
    private ImageView mImageAnimation;
    TextView downloadStatusText;
    private LinearLayout mLineaDelete;
    private RelativeLayout mDelete;
    /**
     * Set on each download click and read again by onDownloadComplete, so completion uses the
     * values from the most recent click.
     */
    private String destFileDir;
    private String destFileName;
    /**
     * Set only in Xiaoyu mode, so in other modes null is passed to setImageURI.
     */
    private Uri mThumbUri;
    /**
     * Message code that mHandler treats as "record a finished download in the database".
     */
    private static final int UPDATE_DATABASE = 1;

    DBHelperManager dbHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dbHelper = new DBHelperManager(this);
        setContentView(R.layout.activity_video_play);
        initView();
        // Routes this activity's @Download-annotated methods to task events, and must happen
        // before any download is queued.
        Aria.download(this).register();
        initData();
    }

    private void initView() {
        jcVideoPlayerStandard = findViewById(R.id.video_player);
        mDownload = findViewById(R.id.download_video);
        mImgShow = findViewById(R.id.img_show);
        mImageAnimation = findViewById(R.id.download_animaiton_img);
        downloadStatusText = findViewById(R.id.text_download);
        mLineaDelete = findViewById(R.id.delete_for_mini);
        mDelete = findViewById(R.id.delete_at_album);
        mDownload.setOnClickListener(this);
        mDownload.setFocusable(true);
        mDownload.setClickable(true);
        // The delete-on-device row is shown only in Mini mode.
        if (Constant.getCameraMode().equals("Mini")) {
            mLineaDelete.setVisibility(View.VISIBLE);
        }
        mDelete.setOnClickListener(this);
    }

    private void initData() {
        // If the extra is missing, video stays null and the getFilePath calls below throw.
        video = (PicFile) getIntent().getSerializableExtra("video");
        if (Constant.getCameraMode().equals("Xiaoyu")) {
            // NO_WRAP keeps the Base64 text free of line breaks so it fits in one query parameter.
            String imgUrl = android.util.Base64.encodeToString(video.getFilePath().getBytes(), android.util.Base64.NO_WRAP);
            mThumbUri = Uri.parse(NetUtils.getHostIpWithHttp() + ":2018/Thumbnail?path=" + imgUrl + "&time=2&quality=50");
            String downUrl = android.util.Base64.encodeToString(video.getFilePath().getBytes(), android.util.Base64.NO_WRAP);
            fileUrl = NetUtils.getHostIpWithHttp() + ":2018/Download?filePath=" + downUrl;
        } else {
            fileUrl = MiniAPi.HOST_NO_SLASH + video.getFilePath();
        }
        L.e("fileUrl = " + fileUrl);
        startVideo();
    }

    private void startVideo() {
        jcVideoPlayerStandard.setVisibility(View.VISIBLE);
        // With no current device id, nothing is set up or started and the player stays idle.
        if (!TextUtils.isEmpty(Constant.getCurrentDeviceId())) {
            // The lookup key is device id, file name without extension (for example VID_01.mp4
            // gives VID_01), and category albumLock when the path holds either lock-video marker,
            // else albumVideo.
            LocalPicOrVideo localPicOrVideo = dbHelper.querItem(Constant.getCurrentDeviceId(), getSearchName(video.getFilePath()),
                    video.getFilePath().contains(XiaoYuApi.LOCK_VIDEO_HEAD) || video.getFilePath().contains(MiniAPi.LOCK_VIDEO_HEAD) ? "albumLock" : "albumVideo");
            Log.i(TAG, "localPicOrVideo = " + localPicOrVideo);
            // The local copy is used only if the record exists, has a path, and the file is still
            // on disk; the download button is then hidden.
            if (localPicOrVideo != null && localPicOrVideo.getResource() != null && new File(localPicOrVideo.getResource()).exists()) {
                jcVideoPlayerStandard.setUp(localPicOrVideo.getResource(), 0, FileUtils.getSubFileName(video.getFilePath()));
                mDownload.setVisibility(View.GONE);
            } else {
                String proxyUrl = App.getProxy().getProxyUrl(fileUrl);
                jcVideoPlayerStandard.setUp(proxyUrl, 0, FileUtils.getSubFileName(video.getFilePath()));
                jcVideoPlayerStandard.thumbImageView.setImageURI(mThumbUri);
            }
            jcVideoPlayerStandard.startVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the page leaves the foreground.
        VDVideoPlayerStandard.releaseAllVideos();
    }


    @Override
    public void onClick(View v) {
        // Clicks do nothing until initData has produced both a URL and a video.
        if (this.fileUrl == null || video == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.delete_at_album:
                final LoadingDialog loadingDialog = new LoadingDialog(VideoPlayActivity.this, getString(R.string.deleting));
                loadingDialog.show();
                // The path sent for deletion is "/" followed by fileUrl from its first uppercase S
                // to the end.
                MiniAPi.getInstance().deleteFile("/" + fileUrl.substring(fileUrl.indexOf("S"), fileUrl.length()), new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast(getString(R.string.delete_file_error));
                        loadingDialog.close();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ToastUtils.showToast(getString(R.string.delete_file_success));
                        loadingDialog.close();
                        // Closes the page after a successful delete, since the shown file is gone
                        // from the device.
                        finish();
                    }
                });
                break;
            case R.id.download_video:
                // Downloading is only allowed over Wi-Fi and when the host IP is the current
                // camera's address.
                if (!NetUtils.isWifiConnected() || !NetUtils.getHostIp().equals(NetUtils.getDeviceIp())) {
                    ToastUtils.showToast(getString(R.string.need_connect_the_device));
                    return;
                }
                // Swaps the static download icon for the animated view and the percentage text.
                mImgShow.setVisibility(View.GONE);
                mImageAnimation.setVisibility(View.VISIBLE);
                downloadStatusText.setVisibility(View.VISIBLE);
                if (Constant.getCameraMode().equals("Xiaoyu")) {
                    destFileDir = SettingsContant.DOWN_LOAD_VID_RES;
                } else {
                    destFileDir = SettingsContant.DOWN_LOAD_MINI_VID_RES;
                }
                // Takes the text after the last '/', for example "/DCIM/VID_01.mp4" gives
                // "VID_01.mp4". Since it is appended directly to destFileDir, that directory must
                // end with a separator.
                destFileName = video.getFilePath().substring(video.getFilePath().lastIndexOf("/") + 1, video.getFilePath().length());
                Log.i(TAG, "destFileDir = " + destFileDir + "---destFileName = " + destFileName);
                ToastUtils.showToast(getString(R.string.start_download));
                // Queues the task; progress and outcome then arrive in the annotated methods
                // below.
                Aria.download(this).load(fileUrl).setFilePath(destFileDir + destFileName).create();
                startAnimation();
                break;
            default:
                break;
        }
    }


    private void startAnimation() {
        // Set before the animation starts, so a back press during the download asks for
        // confirmation.
        isDownLoading = true;
        mImageAnimation.setImageResource(R.drawable.download_animation);
        AnimationDrawable ad = (AnimationDrawable) mImageAnimation.getDrawable();
        // An AnimationDrawable does not play until start is called.
        ad.start();
    }

    @Download.onTaskRunning
    protected void updateDownloadProgress(DownloadTask task) {
        // Shown as the has_down text plus the percentage, for example 42 gives "…42%".
        int percen = task.getPercent();
        downloadStatusText.setText(getString(R.string.has_down) + percen + "%");
    }

    @Download.onTaskComplete
    void onDownloadComplete(DownloadTask task) {
        ToastUtils.showToast(getString(R.string.download_has_done));
        isDownLoading = false;
        Message message = Message.obtain();
        message.what = UPDATE_DATABASE;
        // The record name is destFileName cut at its first dot (VID_01.mp4 gives VID_01), the same
        // stem that getSearchName builds for startVideo, so the next opening plays this file
        // locally.
        message.obj = new LocalPicOrVideo(Constant.getCurrentDeviceId(), destFileName.substring(0, destFileName.indexOf(".")), null, destFileDir + destFileName);
        // Asks the media scanner to index the saved file so other apps can see it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destFileDir + destFileName))));
        // The database write runs on the background HandlerThread instead of the UI thread.
        mHandler.sendMessage(message);
        stopAnimation();
    }

    @Download.onTaskFail
    void onDownloadFail(DownloadTask task) {
        // Shows the failure message, then shares the cancel path's cleanup.
        ToastUtils.showToast(getString(R.string.soures_downfail));
        isDownLoading = false;
        stopAnimation();
        onDownloadCancel(task);
    }

    @Download.onTaskCancel
    void onDownloadCancel(DownloadTask task) {
        isDownLoading = false;
        stopAnimation();
    }

    private void stopAnimation() {
        // Relies on startAnimation having put the AnimationDrawable into this view.
        AnimationDrawable ad = (AnimationDrawable) mImageAnimation.getDrawable();
        ad.stop();
        mImageAnimation.setVisibility(View.GONE);
        downloadStatusText.setVisibility(View.GONE);
        // The download button stays hidden after every outcome, failure included, so a retry needs
        // the page reopened.
        mDownload.setVisibility(View.GONE);
    }

    /**
     * True from startAnimation until a complete, fail or cancel event or onDestroy; read only by
     * onBackPressed.
     */
    private boolean isDownLoading = false;

    @Override
    public void onBackPressed() {
        L.e(TAG + " isDownLoading = " + isDownLoading);
        if (isDownLoading) {
            showIsDownloadingTips();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops queued database writes and ends the background thread's loop, so a completion
            // message not yet handled is discarded.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        Aria.download(this).unRegister();
        // Stops any transfers still running so they do not outlive the page.
        Aria.download(this).stopAllTask();
        // Cancels OkHttp requests tagged with this activity.
        OkHttpUtils.getmInstance().cancelTag(this);
        isDownLoading = false;
    }

    private String getSearchName(String filePath) {
        String name = FileUtils.getSubFileName(filePath);
        // Cuts at the first dot, so the name must contain one; for example VID_01.mp4 gives
        // VID_01.
        return name.substring(0, name.indexOf("."));
    }

    public void showIsDownloadingTips() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.just_quit));
        builder.setMessage(getString(R.string.task_not_done));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.just_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Finishing directly skips the isDownLoading check, and onDestroy then stops the
                // running tasks.
                finish();
            }
        });
        builder.show();
    }

    /**
     * Built in a field initializer, so the thread starts when the activity object is constructed,
     * before onCreate. handleMessage runs on that thread, not the UI thread.
     */
    private Handler mHandler = new Handler(initHandlerThread()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_DATABASE) {
                // dbHelper is assigned in onCreate, and the check skips the write if it was never
                // set.
                if (dbHelper != null) {
                    Log.i(TAG, "mag.obj = " + msg.obj);
                    LocalPicOrVideo localPicOrVideo = (LocalPicOrVideo) msg.obj;
                    dbHelper.updateItem(localPicOrVideo.getDeviceId(), localPicOrVideo.getName(), localPicOrVideo.getResource());
                }
            }
        }
    };

    private Looper initHandlerThread() {
        // The thread is started before getLooper is called, and getLooper waits until the looper
        // is ready, so the Handler always gets a live looper.
        HandlerThread thread = new HandlerThread("insertThread");
        thread.start();
        return thread.getLooper();
    }
}
