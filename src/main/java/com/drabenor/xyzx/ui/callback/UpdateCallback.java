/*
 * Hooks around an update check: onBefore and onAfter bracket the request, and parseJson turns the
 * server reply into an UpdateAppBean. After that, hasNewApp or noNewApp handles the outcome. The
 * defaults parse a "data" object and show the manager's dialog. Subclasses override them to change
 * either step.
 */
package com.drabenor.xyzx.ui.callback;

import com.drabenor.xyzx.bean.UpdateAppBean;
import com.drabenor.xyzx.manager.update.UpdateAppManager;

import org.json.JSONObject;

/**
 * 请求网络callback
 * app-user服务端自定义返回的json数据转为UpdateAppBean的规则.
 * 如果这里解析的字段不匹配或重新命名了-也就导致了app-user服务端自定义返回的json数据字段失效。
 * 也就需要重新建立自己的更新信息对象 extends UpdateAppBean,并复写parseJson方法
 */

public class UpdateCallback {

    /**
     * 请求前
     */
    public void onBefore() {
    }

    /**
     * 请求后
     */
    public void onAfter() {
    }

    /**
     * 服务端自定义返回的json数据转为UpdateAppBean，逻辑处理
     */
    public UpdateAppBean parseJson(String json) {
        // The bean is created before parsing, so a malformed reply still returns a non-null bean
        // instead of throwing.
        UpdateAppBean updateAppBean = new UpdateAppBean();
        try {
            JSONObject json1 = new JSONObject(json);
            // "data" is read as a string and parsed again, so it must hold a JSON object.
            // Otherwise this throws and the bean stays unfilled.
            JSONObject jsonData = new JSONObject(json1.optString("data"));
            // Keys missing inside data do not throw, because only opt getters are used.
            updateAppBean.setUpdate(jsonData.optString("update"))
                    .setOriginRes(json) //原始数据
                    .setNewVersion(jsonData.optString("versionName"))
                    .setApkFileUrl(jsonData.optString("apkFileUrl"))
                    .setTargetSize(jsonData.optString("targetSize"))
                    .setUpdateLog(jsonData.optString("updateLog"));

        } catch (Exception e) {
            // Parse errors are only printed, and the caller receives a bean whose fields were
            // never set.
            e.printStackTrace();
        }
        return updateAppBean;
    }

    /**
     * 有新版本
     *
     * @param updateApp     更新app实体
     * @param updateAppManager app更新管理器
     */
    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        // The default reaction to a new version is to show the manager's dialog immediately.
        updateAppManager.showDialogFragment();
    }

    /**
     * 网络请求之前已经进行版本判断-无新版本
     *
     * @param error 提示
     */
    public void noNewApp(String error) {
    }
}
