// Stand-in for UMeng share/login (com.umeng.socialize.UMShareAPI): third-party sign-in. The profile a
// platform gives is the JSON object in the file named by the system property
// umeng.profile.<platform> (e.g. umeng.profile.weixin); without one the sign-in fails.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    /** The action reported to the listener: reading the user's profile. */
    private static final int ACTION_GET_INFO = 2;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Reads the platform's profile and hands it to the listener on the main thread. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> profile = null;
        Exception error = null;
        try {
            profile = readProfile(platform);
        } catch (Exception e) {
            error = e;
        }
        final Map<String, String> data = profile;
        final Exception failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    listener.onComplete(platform, ACTION_GET_INFO, data);
                } else {
                    listener.onError(platform, ACTION_GET_INFO, failure);
                }
            }
        });
    }

    /** The sign-in answers through getPlatformInfo's listener, so no result comes back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static Map<String, String> readProfile(SHARE_MEDIA platform) throws Exception {
        String key = "umeng.profile." + platform.name().toLowerCase(Locale.ROOT);
        String path = System.getProperty(key);
        if (path == null) {
            throw new IllegalStateException("no " + platform + " account: " + key + " is not set");
        }
        JSONObject json = new JSONObject(read(new File(path)));
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            data.put(name, json.getString(name));
        }
        return data;
    }

    private static String read(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            in.close();
        }
        return new String(bytes, "UTF-8");
    }
}
