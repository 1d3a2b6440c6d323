// Stand-in for Baidu OCR (com.baidu.ocr.sdk.model.AccessToken): the token the service issues.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
