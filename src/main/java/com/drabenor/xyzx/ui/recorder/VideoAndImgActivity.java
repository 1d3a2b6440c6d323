/*
 * Shows one saved card, either as an image or as a playing video, and lets the user download the
 * original file or delete the card. initview picks the mode from the card type, chooses a local
 * file or the remote source, and wires the buttons. doDownload registers with Aria, whose
 * callbacks update the progress bar and, on success, record the local path. onPause releases the
 * players, and onDestroy releases Aria for this activity.
 */
package com.drabenor.xyzx.ui.recorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.MyCard;
import com.drabenor.xyzx.db.DBHelper;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.Utils;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;

import java.io.File;

public class VideoAndImgActivity extends EmptyBaseActivity implements View.OnClickListener {

    private VDVideoPlayerStandard jcVideoPlayerStandard;
    private RelativeLayout cardimglayout;
    private LinearLayout download_img;
    private ProgressBar download_progress;
    private ImageView cardimg;
    private LinearLayout download_layout;
    private TextView progress_text;
    private RelativeLayout rl_back;
    private LinearLayout delete_btn;
    private String TAG = "VideoAndImgActivity";

    /**
     * Passed in the intent under the key card; it must be present, because initview reads its
     * fields right away.
     */
    private MyCard myCard;
    /**
     * Target file for a download: the xyzx folder on external storage, named by cardTime with a
     * .jpg or .mp4 extension.
     */
    private String savePath;
    /**
     * Local copy recorded for this card's remote URL; it may be null or empty when nothing is
     * recorded, which is why the code checks it with TextUtils.isEmpty. showdelet deletes the file
     * it points to.
     */
    private String localpath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_img);
        initview();


    }

    /**
     * 初始化布局控件
     */
    private void initview() {
        jcVideoPlayerStandard = findViewById(R.id.cardvideo_player);
        cardimg = findViewById(R.id.cardimg);
        delete_btn = findViewById(R.id.delete_btn);
        download_img = findViewById(R.id.download_img);
        cardimglayout = findViewById(R.id.cardimglayout);
        download_progress = findViewById(R.id.download_progress);
        download_layout = findViewById(R.id.download_layout);
        progress_text = findViewById(R.id.progress_text);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        myCard = (MyCard) getIntent().getSerializableExtra("card");
        // A cardType of 5 is shown as an image; any other value goes to the video branch.
        if (myCard.cardType == 5) {
            jcVideoPlayerStandard.setVisibility(View.GONE);
            cardimglayout.setVisibility(View.VISIBLE);
            // For example, a cardTime of 1500 gives xyzx/1500.jpg under the external storage root.
            savePath = Environment.getExternalStorageDirectory().getPath() + "/xyzx/" + myCard.cardTime + ".jpg";
            localpath = SpUtils.getVideo(this, myCard.resoureUrl);
            Log.i(TAG, "文件路径：  " + localpath + " ===将要保存的路径==" + savePath);
            // When Glide cannot use this context, nothing is loaded and only the download button
            // is shown.
            if (!ActivityUtils.isValidContextForGlide(this)) {

                download_img.setVisibility(View.VISIBLE);
                Log.i(TAG, "文件未下载");
            } else {
                if (fileIsExists(localpath)) {
                    Glide.with(this).load(localpath).into(cardimg);
                    download_img.setVisibility(View.GONE);
                    Log.i(TAG, "文件存在333");
                } else {
                    // Without a local copy the image comes from the remote URL, and Glide caches
                    // the decoded result on disk.
                    Glide.with(this).load(myCard.resoureUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).into(cardimg);
                    download_img.setVisibility(View.VISIBLE);
                    Log.i(TAG, "文件不存在222");
                }
            }

        } else {//如果是视频
            jcVideoPlayerStandard.setVisibility(View.VISIBLE);
            cardimglayout.setVisibility(View.GONE);
            savePath = Environment.getExternalStorageDirectory().getPath() + "/xyzx/" + myCard.cardTime + ".mp4";
            localpath = SpUtils.getVideo(this, myCard.resoureUrl);
            // With no recorded path, the video streams through the app proxy's URL for the remote
            // file, and the download button stays available.
            if (TextUtils.isEmpty(localpath)) {//如果文件没有被下载
                startVideo(App.getProxy().getProxyUrl(myCard.resoureUrl));
                download_img.setVisibility(View.VISIBLE);
                Log.i(TAG, "文件未下载");
            } else {
                if (fileIsExists(localpath)) {
                    startVideo(localpath);
                    download_img.setVisibility(View.GONE);
                    Log.i(TAG, "文件存在333");
                } else {
                    // A recorded path whose file is gone falls back to the proxy stream, and the
                    // download button is offered again.
                    startVideo(App.getProxy().getProxyUrl(myCard.resoureUrl));
                    download_img.setVisibility(View.VISIBLE);
                    Log.i(TAG, "文件不存在222");
                }
            }

        }
        download_img.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                Log.i(TAG, "文件不存在111");
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Download.onTaskRunning
    protected void handleTaskRunning(DownloadTask task) {
        // Aria may report other downloads, so only the task whose URL matches this card updates
        // the bar. For example, 42 percent sets the bar to 42 and appends 42 % to the downloading
        // label.
        if (task.getDownloadUrl().equals(myCard.resoureUrl)) {//如果下载地址相等，就更新下载进度条
            int p = task.getPercent();
            download_progress.setProgress(p);
            progress_text.setText(getResources().getString(R.string.downing) + p + " %");
            // Swaps the download button for the progress area on the first progress event, if that
            // area is still hidden.
            if (download_layout.getVisibility() == View.GONE) {
                download_layout.setVisibility(View.VISIBLE);
                download_img.setVisibility(View.GONE);
            }

        }
    }

    @Download.onTaskComplete
    void handleTaskComplete(DownloadTask task) {
        if (!task.getDownloadUrl().equals(myCard.resoureUrl)) {
            return;
        }
        download_layout.setVisibility(View.GONE);
        download_img.setVisibility(View.GONE);
        Log.i(TAG, " 实际下载地址===" + task.getFilePath());
        Toast.makeText(this, getResources().getString(R.string.download_success) + savePath, Toast.LENGTH_SHORT).show();
        // Records savePath under the remote URL so a later open finds the local copy, and updates
        // localpath so that a delete now removes the downloaded file.
        SpUtils.saveVideo(this, myCard.resoureUrl, savePath);
        localpath = savePath;
        //通知媒体库扫描新下载的文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(savePath)));
        sendBroadcast(intent);


    }

    @Download.onTaskFail
    void handleTaskFail(DownloadTask task) {
        // Restores the download button and hides the progress area so the user can try again.
        Toast.makeText(this, getResources().getString(R.string.soures_downfail), Toast.LENGTH_SHORT).show();
        download_img.setVisibility(View.VISIBLE);
        download_layout.setVisibility(View.GONE);
    }

    /**
     * 播放视频
     */
    private void startVideo(String path) {
        jcVideoPlayerStandard.setVisibility(View.VISIBLE);
        // setUp receives the path or URL with 0 and an empty title. The card's thumbnail is then
        // set before playback starts.
        jcVideoPlayerStandard.setUp(path, 0, "");//传文件路径
        jcVideoPlayerStandard.thumbImageView.setImageURI(Uri.parse(myCard.trumImgPath));
        jcVideoPlayerStandard.startVideo();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player so that video does not keep playing after the screen
        // leaves the foreground.
        VDVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * 开始下载文件
     */
    private void doDownload() {
        download_layout.setVisibility(View.VISIBLE);
        download_img.setVisibility(View.GONE);

        // Registering this activity lets Aria deliver task events to the annotated handlers
        // through the listener proxy; the task then writes the remote URL to savePath.
        Aria.download(this).register();
        Aria.download(this).load(myCard.resoureUrl).setFilePath(savePath).create();
    }


    /**
     * 弹窗确认
     */
    public void showdelet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.sure_delect));
        // On yes, the local copy is deleted if one is recorded, the card's database rows matching
        // cardTime are removed, and the screen closes.
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(localpath)) {
                    Utils.deleteFile(localpath);
                }
                DBHelper flowHelper = new DBHelper(VideoAndImgActivity.this);
                flowHelper.deleteByTime(myCard.cardTime);
                finish();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.download_img://开始下载
                doDownload();

                break;
            case R.id.delete_btn://删除
                showdelet();
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from Aria so that no further download events reach it after it
        // is destroyed.
        Aria.download(this).destroy();
    }
}
