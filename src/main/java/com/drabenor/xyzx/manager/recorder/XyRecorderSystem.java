/*
 * Talks to the front-view recorder. loadFileList picks a device URL from the requested type and
 * fetches it with a GET. loadPicture Base64-encodes the file path, builds either a download URL or
 * a video-thumbnail URL, and loads it into the view with Glide. Loaded images can be saved through
 * the inherited saveBitmap, which also writes a database row.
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
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.BaseCallBack;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.BitmapUtil;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.NetUtils;

import java.util.Map;

/**
 *  和前视记录仪连接
 */
public class XyRecorderSystem extends RecorderResourceInterface<PicFile> {

    private static final String TAG = "XyRecorderSystem";
    private Context mContext;

    public XyRecorderSystem(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public void loadFileList(Map<String, String> params, BaseCallBack callBack) {

        // The params map only selects the URL; none of its entries are sent with the request.
        String url = "";
        // Null or empty params return without a request, so the callback is never called.
        if (params == null || params.isEmpty()) {
            return;
        }
        // Picture, normal video and locked video each have their own list URL from NetUtils.
        if (params.get("type").equals(picType)) {
            url = NetUtils.getDevicePicUrl();
        } else if (params.get("type").equals(videoType)) {
            url = NetUtils.getDeviceFrontVideoUrl();
        } else if (params.get("type").equals(lockType)) {
            url = NetUtils.getDeviceLockVideoUrl();
        }

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(callBack);

    }

    /**
     * @param type     文件类型
     * @param picFile  文件对象
     * @param imageView 显示到的控件
     * @param isBigPic 是否保存加载到的图片
     */
    @Override
    public void loadPicture(String type, final PicFile picFile, ImageView imageView, final boolean isBigPic) {
        if (mContext == null || picFile == null || imageView == null || type == null) {
            L.e(TAG + "必要参数不能为空");
            return;
        }

        String url = "";
        // 文件路径进行base64编码
        String base64FilePath = EncodeUtils.enCode2Base64(picFile.getFilePath());
        // Pictures are downloaded whole, while both video types load a thumbnail from the device.
        if (picType.equals(type)) {
            // 如果是图片则这样处理
            url = NetUtils.downLoadFileUrl(base64FilePath);
        } else if (videoType.equals(type) || lockType.equals(type)) {
            url = NetUtils.getVideoThumbUrl(base64FilePath);
        }

        // 检查Context是否可用于Glide
        if (ActivityUtils.isValidContextForGlide(mContext)) {
            // SOURCE caching keeps the downloaded bytes on disk, and the default image is shown
            // when the load fails.
            Glide.with(mContext)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(mContext.getResources().getDrawable(R.drawable.ic_default_image))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only on request is the drawable turned into a bitmap and saved under
                            // a name taken from the file path; saveBitmap stores an mp4 name as a
                            // JPEG. Returning false still lets Glide set the drawable.
                            if (isBigPic) {
                                Bitmap bitmap = BitmapUtil.drawableToBitmap(resource);
                                saveBitmap(bitmap, FileUtils.getSubFileName(picFile.getFilePath()));
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }

}
