/*
 * Base for the recorder back ends: each subclass supplies its own list request and image loading.
 * This class keeps the shared type codes and a database helper and provides saveBitmap. Subclasses
 * call saveBitmap from their Glide callbacks to write a loaded image as a JPEG under the app's
 * external thumb directory and record it in the database.
 */
package com.drabenor.xyzx.manager.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.bean.LocalPicOrVideo;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 设备资源管理
 * 前视，MINI DV
 */
public abstract class RecorderResourceInterface<T extends PicFile> {

    // 缩略图相关的目录
    protected static String thumbDir = Environment.DIRECTORY_DOWNLOADS + "/thumb";

    // 图片类型
    protected static String picType = "PIC";
    // 视频类型
    protected static String videoType = "VID";
    // 加锁的视频
    protected static String lockType = "LOCK";

    /**
     * The helper is built from the subclass's context before any load can run, so saveBitmap finds
     * it set.
     */
    protected RecorderResourceInterface(Context mContext) {
        dbHelper = new DBHelperManager(mContext);
    }

    protected DBHelperManager dbHelper;

    /**
     * 加载文件列表
     *
     * @param params
     * @param callBack
     */
    protected abstract void loadFileList(Map<String, String> params, BaseCallBack callBack);

    /**
     * 加载一张图片
     *
     * @param type          图片类型 有普通图片，和视频等
     * @param picFile       相关的图片数据
     * @param imageView     加载到的ImageView
     * @param isBigPicture  是否保存加载到的图片
     */
    protected abstract void loadPicture(String type, T picFile, ImageView imageView, boolean isBigPicture);

    /**
     * 缓存bitmap
     *
     * @param bitmap
     * @param name
     */
    protected void saveBitmap(Bitmap bitmap, String name) {

        // Resolves to Download/thumb inside the app's external files area; null means external
        // storage is unavailable, and then nothing is saved.
        File dir = App.getInstance().getExternalFilesDir(thumbDir);
        if (dir == null) {
            L.e("保存文件失败,创建目录失败");
            return;
        }
        boolean isVideo = false;
        if (!dir.exists()) {
            dir.mkdir();
        }
        // 如果是视频文件的话，就缓存jpeg的图片文件
        if (name.contains("mp4") || name.contains("MP4")) {
            isVideo = true;
            name = FileUtils.getNoSuffixName(name).concat(".jpeg");
        }

        String filePath = dir.getAbsolutePath() + File.separator + name;

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            // The stream is closed in finally even if compress throws; quality 100 keeps the most
            // image detail.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            // A row is inserted only after the file was written. For videos the path is the third
            // LocalPicOrVideo argument, for pictures the fourth, and the name is stored without
            // its suffix.
            if (dbHelper != null) {
                LocalPicOrVideo picOrVideo;
                if (isVideo) {
                    picOrVideo = new LocalPicOrVideo(Constant.getCurrentDeviceId(),
                            FileUtils.getNoSuffixName(name), filePath, "");
                } else {
                    picOrVideo = new LocalPicOrVideo(Constant.getCurrentDeviceId(),
                            FileUtils.getNoSuffixName(name), "", filePath);
                }
                dbHelper.insertItem(picOrVideo);
            }
        } catch (IOException e) {
            // A write failure is only logged, and no database row is added.
            L.e(e.toString());
        }

    }


}
