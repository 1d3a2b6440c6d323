/*
 * Checks an update endpoint for a newer app version and, on request, downloads and installs it
 * through DownloadService. Settings come from Builder. checkNewApp fetches the response, has the
 * caller's UpdateCallback parse it, and stores the result in mUpdateApp, which fillUpdateAppData,
 * showDialogFragment and download all read. checkNewApp must therefore have delivered a response
 * before any of those run, or mUpdateApp is still null. A download binds the service on the
 * application context, and the service unbinds once the download ends.
 */
package com.drabenor.xyzx.manager.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.UpdateAppBean;
import com.drabenor.xyzx.ui.callback.HttpManager;
import com.drabenor.xyzx.ui.callback.UpdateCallback;

import java.util.Map;

/**
 * 应用更新：向 updateUrl 查询新版本（UpdateCallback 解析、提示），再由 DownloadService 下载安装包
 */
public class UpdateAppManager {
    private final Activity mActivity;
    private final HttpManager mHttpManager;
    private final String mUpdateUrl;
    private final boolean mPost;
    private final Map<String, String> mParams;
    private final String mTargetPath;
    /**
     * Set only by checkNewApp's response handler; null until then.
     */
    private UpdateAppBean mUpdateApp;

    private UpdateAppManager(Builder builder) {
        mActivity = builder.activity;
        mHttpManager = builder.httpManager;
        mUpdateUrl = builder.updateUrl;
        mPost = builder.post;
        mParams = builder.params;
        mTargetPath = builder.targetPath;
    }

    public Context getContext() {
        return mActivity;
    }

    public void checkNewApp(final UpdateCallback callback) {
        // onBefore runs synchronously before the request is sent, and onAfter runs first on both
        // the response and the error path, so each answer closes what onBefore opened.
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                // The caller's parser decides what counts as an update; a bean whose isUpdate is
                // false is reported through noNewApp, the same hook that request errors use.
                mUpdateApp = callback.parseJson(result);
                if (mUpdateApp.isUpdate()) {
                    callback.hasNewApp(fillUpdateAppData(), UpdateAppManager.this);
                } else {
                    callback.noNewApp("no new version");
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        // post defaults to false in Builder, which means a GET; both branches pass mParams.
        if (mPost) {
            mHttpManager.asyncPost(mUpdateUrl, mParams, answer);
        } else {
            mHttpManager.asyncGet(mUpdateUrl, mParams, answer);
        }
    }

    /**
     * 查到的新版本，带上保存目录和网络实现
     */
    public UpdateAppBean fillUpdateAppData() {
        // Mutates the stored bean, so the same object passed to hasNewApp and to DownloadService
        // carries the target path and HttpManager the download needs.
        mUpdateApp.setTargetPath(mTargetPath);
        mUpdateApp.setHttpManager(mHttpManager);
        return mUpdateApp;
    }

    /**
     * 提示更新：升级则下载
     */
    public void showDialogFragment() {
        // The positive button downloads with no callback, so the service installs as soon as the
        // file is ready; the negative button only closes the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.is_upgrade_confirm, mUpdateApp.getNewVersion()))
                .setMessage(mUpdateApp.getUpdateLog())
                .setPositiveButton(R.string.upgrade, (dialog, which) -> download())
                .setNegativeButton(R.string.no_upgrade, null)
                .show();
    }

    /**
     * 下载，进度显示在通知栏，完成后安装
     */
    public void download() {
        download(null);
    }

    /**
     * The ServiceConnection passes itself to start so that DownloadService can unbind exactly this
     * connection when the download ends; binding on the application context keeps the binding
     * separate from the activity.
     */
    public void download(final DownloadService.DownloadCallback callback) {
        final UpdateAppBean bean = fillUpdateAppData();
        Context app = mActivity.getApplicationContext();
        app.bindService(new Intent(app, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((DownloadService.DownloadBinder) service).start(bean, callback, this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * build requires no setter; any field left unset stays null, and post stays false.
     */
    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean post;
        private Map<String, String> params;
        private String targetPath;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
