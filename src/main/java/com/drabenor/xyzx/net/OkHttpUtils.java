/*
 * Wraps one shared OkHttpClient behind a fluent Builder that turns a url, params, files or raw
 * content into a Request, plus a RequestCall that runs it. GET sends params as query parameters,
 * POST sends them as a form or a multipart body, and STRING posts the raw content with its media
 * type. Asynchronous execution parses on OkHttp's thread, then posts the callbacks to the main
 * looper and drops them once the call is canceled. Each request carries the builder's tag, which
 * cancelTag matches against calls still queued or running.
 */
package com.drabenor.xyzx.net;

import android.os.Handler;
import android.os.Looper;

import com.drabenor.xyzx.net.callback.BaseCallBack;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：OkHttpUtils.get()/post()/postString() 构建请求，build().execute(callback) 异步执行，
 * 回调在主线程；getmInstance().cancelTag(tag) 取消该 tag 的请求（取消后不再回调）
 */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private final OkHttpClient mClient = new OkHttpClient();

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share one
     * client.
     */
    public static synchronized OkHttpUtils getmInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public static Builder get() {
        return new Builder("GET");
    }

    /**
     * 表单提交，有文件时为 multipart
     */
    public static Builder post() {
        return new Builder("POST");
    }

    /**
     * 以 content 为请求体提交
     */
    public static Builder postString() {
        return new Builder("STRING");
    }

    /**
     * tag must not be null, since equals is called on it; calls with a null request tag are never
     * matched. Canceled asynchronous calls get no callback, because RequestCall checks isCanceled.
     */
    public void cancelTag(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public static class Builder {
        private final String method;
        private String url;
        private Object tag;
        private final Map<String, String> params = new LinkedHashMap<>();
        /**
         * Collects file parts as they are added; build adds the params to it only when a file was
         * given.
         */
        private final MultipartBody.Builder files = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private boolean hasFile;
        /**
         * Defaults used by postString when content or mediaType is not set: an empty text/plain
         * body.
         */
        private String content = "";
        private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

        Builder(String method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder params(Map<String, String> params) {
            if (params != null) this.params.putAll(params);
            return this;
        }

        public Builder addFile(String key, String fileName, File file) {
            if (file != null) {
                // The content type is guessed from the name's extension, e.g. photo.jpg gives
                // image/jpeg, and unknown names fall back to application/octet-stream. A null file
                // is skipped and leaves hasFile unchanged.
                String type = URLConnection.guessContentTypeFromName(fileName);
                files.addFormDataPart(key, fileName, RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
                hasFile = true;
            }
            return this;
        }

        /**
         * 多个文件用同一个 key，map 的 key 为文件名
         */
        public Builder files(String key, Map<String, File> files) {
            // Each entry becomes a part under the same key, with the map key as the part's file
            // name.
            for (Map.Entry<String, File> entry : files.entrySet()) {
                addFile(key, entry.getKey(), entry.getValue());
            }
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder().tag(tag);
            if (method.equals("GET")) {
                HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
                }
                return new RequestCall(request.url(httpUrl.build()).build());
            }
            RequestBody body;
            // STRING is not an HTTP method; it selects a POST whose body is the raw content.
            if (method.equals("STRING")) {
                body = RequestBody.create(mediaType, content);
            } else if (hasFile) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    files.addFormDataPart(entry.getKey(), entry.getValue());
                }
                body = files.build();
            } else {
                // Without files, params are sent as a URL-encoded form.
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
                body = form.build();
            }
            return new RequestCall(request.url(url).post(body).build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * Starts from the shared client so that cancelTag, which walks that client's dispatcher,
         * can see these calls.
         */
        private OkHttpClient client = getmInstance().mClient;

        RequestCall(Request request) {
            this.request = request;
        }

        public RequestCall connectTimeOut(long ms) {
            // newBuilder derives a client that shares the original's dispatcher and connection
            // pool, so the timeout applies to this call only and cancelTag still reaches it.
            client = client.newBuilder().connectTimeout(ms, TimeUnit.MILLISECONDS).build();
            return this;
        }

        /**
         * 同步执行
         */
        public Response execute() throws IOException {
            // Blocks the calling thread and returns the raw Response for the caller to close;
            // there is no main-thread posting or cancel filtering here.
            return client.newCall(request).execute();
        }

        /**
         * 异步执行，callback 可为 null
         */
        public <T> void execute(final BaseCallBack<T> callback) {
            // Every callback except parseNetworkResponse goes through this main-looper handler; id
            // is always passed as 0.
            final Handler handler = new Handler(Looper.getMainLooper());
            if (callback != null) {
                // Posted rather than called, so onBefore runs on the main thread even when execute
                // is called elsewhere, and ahead of any result, since posts run in order.
                handler.post(() -> callback.onBefore(request, 0));
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // Canceled calls fail with an IOException; skipping them keeps cancelTag
                    // silent.
                    if (callback != null && !call.isCanceled()) {
                        handler.post(() -> callback.onError(call, e, 0));
                    }
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    // try-with-resources closes the response on every path, including the return
                    // taken when there is no callback.
                    try (Response r = response) {
                        if (callback == null) return;
                        // Non-2xx codes become an IOException so they reach onError like network
                        // failures, e.g. a 404 gives "request failed, response code 404".
                        if (!r.isSuccessful()) throw new IOException("request failed, response code " + r.code());
                        // Runs on OkHttp's thread, so parsing and file writing stay off the main
                        // thread; any exception thrown here goes to onError.
                        final T result = callback.parseNetworkResponse(r, 0);
                        // Cancellation is checked again after parsing, since a cancel can arrive
                        // while the body is being read.
                        if (!call.isCanceled()) handler.post(() -> callback.onResponse(result, 0));
                    } catch (final Exception e) {
                        if (!call.isCanceled()) handler.post(() -> callback.onError(call, e, 0));
                    }
                }
            });
        }
    }
}
