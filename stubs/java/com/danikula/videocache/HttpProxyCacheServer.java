// Stand-in for AndroidVideoCache (com.danikula.videocache.HttpProxyCacheServer): no local caching
// proxy; the player streams the video's own URL.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
