/*
 * Converts strings and bytes to and from Base64 text without line breaks.
 */
package com.drabenor.xyzx.utils;

import android.util.Base64;

/**
 * 编码解码
 */
public class EncodeUtils {

    public static String enCode2Base64(String data) {
        // The bytes come from the platform default charset.
        return enCode2Base64(data.getBytes());
    }

    public static String enCode2Base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }


    public static String decodeBase64(String data) {
        String decodeData = "";
        try {
            // Malformed input makes decode throw, which is turned into an empty string.
            decodeData = new String(Base64.decode(data, Base64.NO_WRAP));
        } catch (Exception e) {
            decodeData = "";
        }
        return decodeData;
    }


}
