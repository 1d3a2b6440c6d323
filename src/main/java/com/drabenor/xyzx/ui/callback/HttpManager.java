/*
 * Contract for a pluggable HTTP layer: GET and POST send string parameters and report text results
 * through Callback. Downloads report start, progress, failure or the finished File through
 * FileCallback. Extending Serializable lets implementations be serialized.
 */
package com.drabenor.xyzx.ui.callback;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * des:自定义网络框架规范
 */
public interface HttpManager extends Serializable {

    /**
     * How params are encoded, and on which thread callbacks run, is left to each implementation.
     */
    void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack);

    void download(@NonNull String url, @NonNull String path, @NonNull String fileName, @NonNull FileCallback callback);

    void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull Callback callBack);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {

        void onBefore();

        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);
    }
}
