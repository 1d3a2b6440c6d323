/*
 * Checks a server for a newer app version and offers it to the user in a dialog. checkAppApdate
 * builds an UpdateAppManager with the current version code, a GET-based DownLoadManager and the
 * app's external Download folder as the APK target. It then parses the server reply into an
 * UpdateAppBean. When the manager reports a new version, showDiyDialog lets the user start the
 * download or record a refusal time.
 */
package com.drabenor.xyzx.manager.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.UpdateAppBean;
import com.drabenor.xyzx.ui.callback.UpdateCallback;
import com.drabenor.xyzx.utils.AppUpdateUtils;
import com.drabenor.xyzx.utils.CProgressDialogUtils;
import com.drabenor.xyzx.utils.HProgressDialogUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.检查是否有新版本
 * 2.提示用户更新
 */

public class CheckVersionManager {

    private static final String BaseUrl = "http://updates.example/app/version";
    /**
     * Chooses the download style used by the positive button; it starts as false in this class.
     */
    private boolean isShowDownloadProgress = false;


    public void checkAppApdate(final Activity mActivity) {

        // Without external storage the whole check is skipped.
        File dir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Only the folder is passed on; the APK file name is left to UpdateAppManager.
        String apkFilePath = dir.getAbsolutePath();

        final Map<String, String> params = new HashMap<>();
        // The version code travels as a query parameter, since setPost(false) makes the check a
        // GET.
        String versionCode = AppUpdateUtils.getVersionCodetoString(mActivity);
        params.put("versionCode", versionCode);

        UpdateAppManager mUpdateAppManager = new UpdateAppManager
                .Builder()
                .setActivity(mActivity)
                .setHttpManager(new DownLoadManager())
                .setUpdateUrl(BaseUrl)
                .setPost(false)
                .setParams(params)
                .setTargetPath(apkFilePath)
                .build();

        mUpdateAppManager.checkNewApp(new UpdateCallback() {

            @Override
            public UpdateAppBean parseJson(String json) {

                UpdateAppBean updateAppBean = new UpdateAppBean();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optInt gives 0 when errorCode is missing, which falls into the no-update
                    // branch.
                    int errorCode = jsonObject.optInt("errorCode");
                    L.e("update_errorCode=" + errorCode);

                    // Only errorCode 1000 is read as a usable reply; any other code sets update to
                    // "false".
                    if (errorCode == 1000) {

                        // data is read with optString and parsed again, so both an object and a
                        // JSON-encoded string work. A missing data gives an empty string, the
                        // parse throws JSONException, and the bean comes back with no fields set.
                        JSONObject jsonObjectData = new JSONObject(new JSONObject(json).optString("data"));

                        updateAppBean
                                // 是否更新
                                .setUpdate(jsonObjectData.optString("update"))
                                // 新版本号
                                .setNewVersion(jsonObjectData.optString("versionName"))
                                // 下载地址
                                .setApkFileUrl(jsonObjectData.optString("apkFileUrl"))
                                // 更新内容
                                .setUpdateLog(jsonObjectData.optString("updateLog"))
                                // 文件大小
                                .setTargetSize(jsonObjectData.optString("targetSize"));

                    } else {
                        updateAppBean.setUpdate("false");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the bean is still returned with
                    // whatever was set before the error.
                    e.printStackTrace();
                }
                return updateAppBean;
            }

            @Override
            public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                // The dialog opens on the same activity that started the check.
                showDiyDialog(updateApp, updateAppManager, mActivity);
            }

            @Override
            public void noNewApp(String error) {
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {
                // The check ends by dismissing any circular progress dialog tied to the activity.
                CProgressDialogUtils.cancelProgressDialog(mActivity);
            }
        });
    }

    private void showDiyDialog(final UpdateAppBean updateApp, final UpdateAppManager updateAppManager, final Activity mActivity) {

        String target_size = updateApp.getTargetSize();
        String updateLog = updateApp.getUpdateLog();

        String msg = "";

        // The message joins size and log and skips the empty parts. For example, size "12M" and
        // log "fixes" give the size label, "12M", a blank line, then "fixes"; with only a log the
        // message is just the log.
        if (!TextUtils.isEmpty(target_size)) {
            msg = mActivity.getString(R.string.new_version_size) + target_size + "\n\n";
        }
        if (!TextUtils.isEmpty(updateLog)) {
            msg += updateLog;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                // 标题
                .setTitle(String.format(mActivity.getString(R.string.is_upgrade_confirm), updateApp.getNewVersion()))
                .setMessage(msg)
                .setPositiveButton(mActivity.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // With progress on, the download drives a horizontal progress dialog;
                        // otherwise download() runs with no callback. In both cases the dialog is
                        // dismissed right after the download is started.
                        if (isShowDownloadProgress) {
                            updateAppManager.download(new DownloadService.DownloadCallback() {
                                @Override
                                public void onStart() {
                                    HProgressDialogUtils.showHorizontalProgressDialog
                                            (mActivity, mActivity.getString(R.string.download_progress), false);
                                }

                                @Override
                                public void onProgress(float progress, long total) {
                                    // progress is treated as a fraction, so 0.375 becomes
                                    // Math.round(37.5), which is 38 percent.
                                    HProgressDialogUtils.setProgress(Math.round(progress * 100));
                                }

                                @Override
                                public void setMax(long total) {
                                }

                                @Override
                                public boolean onFinish(File file) {
                                    // The progress dialog is closed both here and in onError, so
                                    // it never outlives the download.
                                    HProgressDialogUtils.cancel();
                                    return true;
                                }

                                @Override
                                public void onError(String msg) {
                                    ToastUtils.showToast(msg);
                                    HProgressDialogUtils.cancel();
                                }

                                @Override
                                public boolean onInstallAppAndAppOnForeground(File file) {
                                    return false;
                                }
                            });
                        } else {
                            updateAppManager.download();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(mActivity.getString(R.string.no_upgrade), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 保存用户拒绝升级的时间
                        long currentTimeMillis = System.currentTimeMillis();
                        // Stores the moment of refusal in preferences under refused_time.
                        SpUtils.saveAppUpdateisRefusedTime(mActivity, "refused_time", currentTimeMillis);
                        dialog.dismiss();
                    }
                })
                .create();

        // Outside taps do not close the dialog, so the user must press a button or use back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

}
