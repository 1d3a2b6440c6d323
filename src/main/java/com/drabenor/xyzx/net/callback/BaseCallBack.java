/*
 * Base for typed request callbacks: RequestCall calls onBefore, then builds a T with
 * parseNetworkResponse and delivers it to onResponse, or reports failures to onError.
 */
package com.drabenor.xyzx.net.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse 在网络线程解析，其余方法在主线程调用
 */
public abstract class BaseCallBack<T> {

    public void onBefore(Request request, int id) {
    }

    /**
     * 下载进度，progress 为 0~1
     */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
