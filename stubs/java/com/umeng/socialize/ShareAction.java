// Stand-in for UMeng share (com.umeng.socialize.ShareAction): a share service. Each share is appended
// as one JSON line to the file named by the system property umeng.share.log; without one the share
// fails, as when the platform's app is missing.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Delivers the web page and reports the outcome on the main thread. */
    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Exception error = null;
        try {
            String log = System.getProperty("umeng.share.log");
            if (log == null) {
                throw new IllegalStateException(platform + " is not available: umeng.share.log is not set");
            }
            JSONObject line = new JSONObject()
                    .put("platform", platform.name())
                    .put("url", web.getUrl())
                    .put("title", web.getTitle())
                    .put("description", web.getDescription());
            OutputStream out = new FileOutputStream(log, true);
            try {
                out.write((line + "\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            error = e;
        }
        if (listener == null) {
            return;
        }
        final Exception failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform, failure);
                }
            }
        });
    }
}
