/*
 * Keeps errorCode and data as fields; the type of data is chosen by T.
 */
package com.drabenor.xyzx.bean;

/**
 * 服务器返回：{errorCode, errorMsg, data}
 */
public class Result<T> {
    private int errorCode;
    private T data;

    public int getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }
}
