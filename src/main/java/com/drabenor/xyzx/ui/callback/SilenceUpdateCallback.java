/*
 * Downloads a new version quietly in the background and shows the update dialog once the APK is on
 * disk. An APK that was already downloaded is shown right away. A Wi-Fi-only update on another
 * network is skipped entirely. Subclasses customise only showUpdateDialog, because hasNewApp is
 * final.
 */
package com.drabenor.xyzx.ui.callback;

import com.drabenor.xyzx.bean.UpdateAppBean;
import com.drabenor.xyzx.manager.update.DownloadService;
import com.drabenor.xyzx.manager.update.UpdateAppManager;
import com.drabenor.xyzx.utils.AppUpdateUtils;

import java.io.File;

/**
 * des:静默下载-然后进行提示更新
 */
public class SilenceUpdateCallback extends UpdateCallback {
    @Override
    public final void hasNewApp(final UpdateAppBean bean, final UpdateAppManager manager) {
        // Prepares the manager's update data and passes true to dismissNotificationProgress before
        // choosing a path.
        manager.fillUpdateAppData().dismissNotificationProgress(true);
        //版本存在提示更新-软件已下载-进行安装,未下载进行下载 并提示安装
        if (AppUpdateUtils.appIsDownloaded(bean)) {
            // The file was already downloaded, so the dialog is offered at once with the existing
            // file and nothing is fetched.
            showUpdateDialog(bean, manager, AppUpdateUtils.getAppFile(bean));
        } else {
            if (bean.isOnlyWifi()){
                if (!AppUpdateUtils.isWifi(manager.getContext())){
                    // Returning here means no download and no dialog for this check.
                    return;
                }
            }
            manager.download(new DownloadService.DownloadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(float progress, long total) {

                }

                @Override
                public boolean onFinish(File file) {
                    // The dialog appears only after a successful download. onError shows nothing,
                    // so a failed download ends silently.
                    showUpdateDialog(bean, manager, file);
                    return false;
                }

                @Override
                public void onError(String msg) {
                }

                @Override
                public boolean onInstallAppAndAppOnForeground(File file) {
                    return false;
                }

                @Override
                public void setMax(long total) {
                }
            });
        }
    }

    /**
     * The default ignores bean and file and only shows the manager's dialog. Override it to use
     * the downloaded file.
     */
    protected void showUpdateDialog(UpdateAppBean bean, UpdateAppManager manager, File file) {
        manager.showDialogFragment();
    }
}
