/*
 * Streams a response body into a file on OkHttp's thread and returns that file as the parsed
 * result, posting throttled progress to inProgress.
 */
package com.drabenor.xyzx.net.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * 把响应保存为 destFileDir/destFileName，下载中在主线程回调 inProgress
 */
public abstract class FileCallBack extends BaseCallBack<File> {
    private String destFileDir;
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // contentLength is -1 when the server sends no length; progress then stays at 0.
        final long total = response.body().contentLength();
        Handler handler = new Handler(Looper.getMainLooper());
        byte[] buf = new byte[8192];
        long sum = 0;
        // percent starts at -1 so that the first chunk always posts, even at 0%.
        int len, percent = -1;
        try (InputStream is = response.body().byteStream(); OutputStream os = new FileOutputStream(file)) {
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1f / total : 0;
                // Posts only when the whole percent changes; e.g. 100000 bytes read in full
                // 8192-byte chunks posts at 8%, 16% and so on, not on every read.
                if ((int) (progress * 100) != percent) {
                    percent = (int) (progress * 100);
                    handler.post(() -> inProgress(progress, total, id));
                }
            }
        }
        return file;
    }
}
