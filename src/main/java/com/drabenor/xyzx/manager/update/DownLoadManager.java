/*
 * Implements HttpManager on top of OkHttpUtils, so the update code can run GET, POST and file
 * downloads without knowing the HTTP library. Each method builds one request and wraps the library
 * callback in an adapter. The adapter forwards results to the HttpManager callback and turns
 * exceptions into their toString text.
 */
package com.drabenor.xyzx.manager.update;

import android.support.annotation.NonNull;

import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.FileCallBack;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.callback.HttpManager;
import com.drabenor.xyzx.utils.L;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 默认的实现的下载类
 */

public class DownLoadManager implements HttpManager {

    /**
     * Prefix for the error log written in asyncGet.
     */
    private static final String TAG = "DownLoadManager";
    /**
     * 异步GET
     *
     * @param url
     * @param params
     * @param callback
     */
    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callback) {
        // The params are added to the GET, and the response body is passed on as a string.
        OkHttpUtils.get()
                .params(params)
                .url(url)
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only GET errors are logged here before being forwarded.
                        L.e(TAG + "_error_" + e.toString());
                        callback.onError(e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callback.onResponse(response);
                    }

                });

    }

    /**
     * 异步POST
     *
     * @param url
     * @param params
     * @param callback
     */
    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callback) {
        // Same adapter as asyncGet, except that errors are forwarded without a log line.
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        callback.onResponse(response);

                    }
                });
    }

    /**
     * 下载
     *
     * @param url      下载地址
     * @param path     文件保存路径
     * @param fileName 文件名称
     * @param callback
     */
    @Override
    public void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull final FileCallback callback) {
        // No params are sent; FileCallBack writes the response to fileName under path and hands
        // the finished File to onResponse.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path, fileName) {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // super runs first, so the base class's own progress handling is kept
                        // before the caller is told.
                        super.inProgress(progress, total, id);
                        callback.onProgress(progress, total);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onError(e.toString());
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        callback.onResponse(response);

                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // The caller's onBefore runs after the base class has handled the start of
                        // the request.
                        super.onBefore(request, id);
                        callback.onBefore();
                    }
                });
    }
}
