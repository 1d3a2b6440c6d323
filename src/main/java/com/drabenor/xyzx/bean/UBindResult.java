/*
 * code is a string, so compare it with "1000" as text.
 */
package com.drabenor.xyzx.bean;

/**
 * 解绑设备的返回：{"code":"1000"} 为成功
 */
public class UBindResult {
    private String code;

    public String getCode() {
        return code;
    }
}
