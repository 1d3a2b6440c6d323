/*
 * Hands callers the whole response body read as one string, and leaves any parsing to them.
 */
package com.drabenor.xyzx.net.callback;

import okhttp3.Response;

public abstract class StringCallBack extends BaseCallBack<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
