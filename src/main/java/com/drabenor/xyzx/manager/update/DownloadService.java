/*
 * Downloads an update APK through the HttpManager carried by the bean, writing to a .part file
 * under the target path and renaming it to the final APK name on success. Progress goes to the
 * optional DownloadCallback and, unless the bean hides it, to a low-importance notification. The
 * finished file goes to finish, which either lets the caller install or opens the system
 * installer. Both the success and error paths unbind the ServiceConnection that the binder was
 * given, so a client must pass the connection it bound with.
 */
package com.drabenor.xyzx.manager.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.UpdateAppBean;
import com.drabenor.xyzx.ui.callback.HttpManager;
import com.drabenor.xyzx.utils.AppUpdateUtils;

import java.io.File;

/**
 * 下载新版本安装包：用 UpdateAppBean 带来的 HttpManager 下载到 targetPath（先写 .part，完成后改名），
 * 进度交给 DownloadCallback 并显示在通知栏，完成后经 UpdateFileProvider 打开安装
 */
public class DownloadService extends Service {
    /**
     * One fixed id, so each progress update replaces the same notification instead of stacking new
     * ones.
     */
    private static final int NOTIFY_ID = 0x3001;
    /**
     * Channel id registered on Android O and later; the builder targets it on every version.
     */
    private static final String CHANNEL = "app_update";

    /**
     * Caller hooks: onStart, setMax once, onProgress as data arrives, then either onFinish (and
     * possibly onInstallAppAndAppOnForeground) or onError.
     */
    public interface DownloadCallback {
        void onStart();

        /**
         * progress 为 0~1
         */
        void onProgress(float progress, long total);

        /**
         * Called with the total only on the first progress event of a download, guarded by maxSet.
         */
        void setMax(long total);

        /**
         * 返回 true 时接着安装
         */
        boolean onFinish(File file);

        void onError(String msg);

        /**
         * 安装前调用，返回 true 表示调用方自己安装
         */
        boolean onInstallAppAndAppOnForeground(File file);
    }

    /**
     * Returned from onBind; start is the only way a client begins a download.
     */
    public class DownloadBinder extends Binder {
        /**
         * callback 可为 null；结束后解除 connection 的绑定
         */
        public void start(UpdateAppBean bean, DownloadCallback callback, ServiceConnection connection) {
            download(bean, callback, connection);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    private void download(UpdateAppBean bean, final DownloadCallback callback, final ServiceConnection connection) {
        // Final APK path; the download writes to a sibling named with .part appended, so the final
        // name only appears after a complete download has been renamed.
        final File apk = AppUpdateUtils.getAppFile(bean);
        // An APK already on disk skips the network and goes straight to install handling.
        if (AppUpdateUtils.appIsDownloaded(bean)) {
            finish(apk, callback, connection);
            return;
        }
        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Null when the bean asks to hide progress; every notification step checks for this.
        final NotificationCompat.Builder notification = bean.isDismissNotificationProgress() ? null : notification(manager);
        bean.getHttpManager().download(bean.getApkFileUrl(), bean.getTargetPath(), apk.getName() + ".part", new HttpManager.FileCallback() {
            // Per-download flag so that setMax fires only on the first progress callback.
            private boolean maxSet;

            @Override
            public void onBefore() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                if (callback != null) {
                    if (!maxSet) {
                        callback.setMax(total);
                        maxSet = true;
                    }
                    callback.onProgress(progress, total);
                }
                if (notification != null) {
                    // Converts the fraction to a whole percent, e.g. 0.374 becomes 37, which
                    // drives both the bar (max 100) and the text.
                    int percent = Math.round(progress * 100);
                    manager.notify(NOTIFY_ID, notification.setProgress(100, percent, false)
                            .setContentText(getString(R.string.download_progress) + " " + percent + "%").build());
                }
            }

            @Override
            public void onError(String error) {
                if (notification != null) {
                    // A zero max on a determinate bar removes the progress bar, and dropping
                    // ongoing lets the user dismiss the error notice.
                    manager.notify(NOTIFY_ID, notification.setProgress(0, 0, false).setOngoing(false).setContentText(error).build());
                }
                if (callback != null) {
                    callback.onError(error);
                }
                // Unbinds on failure, as finish does on success, releasing the binding the client
                // created.
                getApplicationContext().unbindService(connection);
            }

            @Override
            public void onResponse(File file) {
                // Moves the .part file onto the final name; if that fails, the error path reports
                // it and unbinds, and nothing is installed.
                if (!file.renameTo(apk)) {
                    onError("cannot save " + apk);
                    return;
                }
                if (notification != null) {
                    // The progress notification is removed once the file is in place.
                    manager.cancel(NOTIFY_ID);
                }
                finish(apk, callback, connection);
            }
        });
    }

    private NotificationCompat.Builder notification(NotificationManager manager) {
        // Channels exist only from Android O; creating one with an existing id is a no-op, so this
        // can run on every download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.download_progress), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true);
    }

    private void finish(File apk, DownloadCallback callback, ServiceConnection connection) {
        // Installs here when there is no callback, or when onFinish returns true and the caller
        // declines to install itself. For example, onFinish true with
        // onInstallAppAndAppOnForeground false installs here, both true leaves installing to the
        // caller, and onFinish false installs nothing.
        if (callback == null || callback.onFinish(apk) && !callback.onInstallAppAndAppOnForeground(apk)) {
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile fails.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".updateFileProvider", apk);
            // NEW_TASK is needed to start an activity from a service context; the read grant lets
            // the installer open the content URI.
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        // Runs for both the install and no-install outcomes, ending the client's binding.
        getApplicationContext().unbindService(connection);
    }
}
