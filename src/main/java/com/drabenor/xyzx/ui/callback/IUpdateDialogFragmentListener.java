package com.drabenor.xyzx.ui.callback;

import com.drabenor.xyzx.bean.UpdateAppBean;

/**
 * des:提示更新弹窗间的监听
 */
public interface IUpdateDialogFragmentListener {
    /**
     * 不进行更新-后续可以提醒更新
     */
    void onUpdateNotifyDialogCancel(UpdateAppBean updateApp);
}
