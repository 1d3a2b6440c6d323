/*
 * Fetches file lists and images from a Mini DV dash camera over HTTP, as the MiniFile
 * implementation of RecorderResourceInterface. loadFileList passes the caller's parameters to a
 * single CGI endpoint. loadPicture builds a URL from either the file's path or its thumbnail name
 * and loads it with Glide. When asked, it saves the loaded image through the inherited saveBitmap.
 */
package com.drabenor.xyzx.manager.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drabenor.xyzx.bean.MiniFile;
import com.drabenor.xyzx.net.MiniAPi;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.BitmapUtil;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.L;

import java.util.Map;

/**
 * 和那些小型前端的行车记录仪系统连接 Mini DV
 */
public class MiniRecorderSystem extends RecorderResourceInterface<MiniFile> {

    private static final String TAG = "MiniRecorderSystem";
    /**
     * Every list request goes to this one endpoint, and only the query parameters change what it
     * returns.
     */
    private static final String BASE_URL = MiniAPi.HOST + "cgi-bin/Config.cgi";

    /**
     * Kept for Glide; the same context was also given to the superclass to build its database
     * helper.
     */
    private Context mContext;

    public MiniRecorderSystem(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public void loadFileList(Map<String, String> params, BaseCallBack callBack) {
        // The params become the query string of a GET, and the callback gets the raw response to
        // parse itself.
        OkHttpUtils.get()
                .params(params)
                .url(BASE_URL)
                .build()
                .execute(callBack);
    }

    @Override
    public void loadPicture(String type, final MiniFile file, ImageView imageView, final boolean isBigPicture) {
        // Any null argument stops the call with a log line, so nothing is loaded and the view
        // keeps what it showed before.
        if (mContext == null || file == null || imageView == null || type == null) {
            L.e("必须参数不能为空");
            return;
        }

        String url;
        // Pictures load the full file by path; every other type, such as video, loads the
        // thumbnail name instead.
        if (picType.equals(type)) {
            url = MiniAPi.HOST_NO_SLASH + file.getFilePath();
        } else {
            url = MiniAPi.HOST_NO_SLASH + file.getThumbPicName();
        }

        L.e(TAG + "---" + url);

        // When the context cannot be used by Glide, no request is made at all.
        if (ActivityUtils.isValidContextForGlide(mContext)) {

            // RESULT disk caching stores the decoded, transformed image rather than the downloaded
            // bytes.
            Glide.with(mContext)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's default
                            // behaviour.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only big-picture loads are written to disk, and the saved name comes
                            // from the full file path even when the thumbnail was loaded.
                            // Returning false still lets Glide put the drawable into the view.
                            if (isBigPicture) {
                                Bitmap bitmap = BitmapUtil.drawableToBitmap(resource);
                                saveBitmap(bitmap, FileUtils.getSubFileName(file.getFilePath()));
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        }

    }
}
