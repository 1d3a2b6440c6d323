/*
 * Holds the single active recorder back end and forwards list and picture requests to it. The
 * instance is created lazily with the application context and starts with the front-view
 * XyRecorderSystem. Once setmRecordInterface installs another implementation, every later call
 * goes to that one.
 */
package com.drabenor.xyzx.manager.recorder;

import android.content.Context;
import android.widget.ImageView;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.net.callback.BaseCallBack;

import java.util.Map;

/**
 * 行车记录仪系统适配类
 */

public class RecordCoreManager {

    private static RecordCoreManager recordCoreManager;
    public RecorderResourceInterface mRecordInterface;

    /**
     * A new instance has no back end yet, so this always installs the default.
     */
    private RecordCoreManager(Context mContext) {
        if (mRecordInterface == null) {
            // 默认为前视设备
            mRecordInterface = new XyRecorderSystem(mContext);
        }
    }

    /**
     * Not synchronized; whichever call comes first creates the instance with the application
     * context.
     */
    public static RecordCoreManager instance() {
        if (recordCoreManager == null) {
            recordCoreManager = new RecordCoreManager(App.getInstance());
            return recordCoreManager;
        } else {
            return recordCoreManager;
        }
    }


    /**
     * 设置新的系统适配项
     *
     * @param recorderResourceInterface
     */
    public void setmRecordInterface(RecorderResourceInterface recorderResourceInterface) {
        this.mRecordInterface = recorderResourceInterface;
    }

    /**
     * 加载一组文件
     *
     * @param params
     * @param callBack
     */
    public void loadFileList(Map<String, String> params, BaseCallBack callBack) {
        // Goes through instance(), which is this same object once it has been created.
        instance().mRecordInterface.loadFileList(params, callBack);
    }

    /**
     * 加载一张图片
     *
     * @param type          图片类型 有普通图片，和视频等
     * @param picFile       相关的图片数据
     * @param imageView     加载到的ImageView
     * @param isBigPicture  是否保存加载到的图片
     */
    public void loadPicture(String type, PicFile picFile, ImageView imageView, boolean isBigPicture) {
        // The interface is used as a raw type. With MiniRecorderSystem installed, a picFile that
        // is not a MiniFile fails with ClassCastException at this call.
        instance().mRecordInterface.loadPicture(type, picFile, imageView, isBigPicture);
    }

}
