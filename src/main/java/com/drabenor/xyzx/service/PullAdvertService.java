/*
 * Fetches the start-screen advert list from the server and downloads the first advert resource
 * into the app's external "advert" folder. startAdvertService starts the service, and
 * onHandleIntent posts a JSON body carrying the saved user's uuid. The response callback refills
 * the shared map with each entry's "resource", keyed by its index. That map travels in a
 * main-looper Handler message to downLoadAdvater, which returns early when the stored path already
 * matches and otherwise starts a download whose id is kept for cancellation. The "advertise_uri"
 * preference holds the saved file path, or an empty string when the server returns no adverts.
 */
package com.drabenor.xyzx.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.manager.download.OnDownloadListener;
import com.drabenor.xyzx.manager.download.PRDownloader;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 拉取广告
 */
public class PullAdvertService extends IntentService {

    private static final String ADVERTI_URL = "/carwalk/ad/app/start";
    private static final int DOWN_ADVATER_HAND = 0x10;
    /**
     * Id returned by the downloader; it stays 0 until a download starts, which onDestroy relies
     * on.
     */
    private int downId;

    /**
     * Runs on the main thread, so the download is started there rather than in the response
     * callback; only the entry under key "0", the first advert, is downloaded.
     */
    private Handler mHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DOWN_ADVATER_HAND) {
                if (msg.obj instanceof HashMap) {
                    HashMap<String, String> paramse = (HashMap<String, String>) msg.obj;
                    String s = paramse.get("0");
                    downLoadAdvater(s);
                }
            }
        }
    };


    public PullAdvertService() {
        super("PullAdvertService");
    }

    public static void startAdvertService(Context mContext) {
        Intent intent = new Intent(mContext, PullAdvertService.class);
        mContext.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            getAdvertcore();
        }
    }

    private void getAdvertcore() {
        L.e("PullAdvertService =" + Thread.currentThread());

        String url = "http://app.vendor.example".concat(ADVERTI_URL);
        final HashMap<String, String> paramse = new HashMap<>();
        User user = SpUtils.getInstance().getUser(this);
        // Without a saved user, the request body is built from an empty map.
        if (user != null) {
            paramse.put("uuid", user.uuid);
        }
        OkHttpUtils.postString().url(url)
                .content(JsonUtils.mapToJson(paramse))
                .tag(this)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().execute(new StringCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    try {
                        // The request map is reused to hold the results, so its uuid entry is
                        // removed before the resources are added.
                        paramse.clear();
                        JSONObject json = new JSONObject(response);
                        JSONArray data = json.getJSONArray("data");
                        // An empty list clears the stored path, recording that no advert is
                        // available.
                        if (data.length() == 0) {
                            SpUtils.saveAdvertiseUri(PullAdvertService.this, "advertise_uri", "");
                            return;
                        }
                        for (int i = 0; i < data.length(); i++) {
                            String array = data.getString(i);
                            JSONObject json1 = new JSONObject(array);
                            String resource = json1.getString("resource");
                            // Keys are the string indexes, e.g. two entries give {"0": first
                            // resource, "1": second resource}.
                            paramse.put(i + "", resource);
                        }
                        Message obtain = Message.obtain();
                        obtain.obj = paramse;
                        obtain.what = DOWN_ADVATER_HAND;
                        mHander.sendMessage(obtain);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void downLoadAdvater(final String url) {
        if (url == null)
            return;
        File file = getExternalFilesDir("advert");
        if (file == null)
            return;
        if (!file.exists()) {
            file.mkdir();
        }
        String filePath = file.getAbsolutePath();
        // Takes the text after the last slash, e.g. "ad/pic.jpg" gives "pic.jpg"; with no slash,
        // lastIndexOf returns -1 and the whole string is used.
        final String advertName = url.substring(url.lastIndexOf("/") + 1);
        L.e("PullAdvertService avertName=" + advertName);
        final String advertPath = filePath.concat("/").concat(advertName);
        // A matching stored path means a file of this name was already downloaded to this folder,
        // so nothing is fetched.
        if (SpUtils.getAdvetiseUri(this,"advertise_uri").equals(advertPath)){
            L.e("已经下载过了--");
            return;
        }
        String downUrl = "http://dfs.vendor.example:9888/" + url ;
        L.e("avurl=http://dfs.vendor.example:9888/" +url);
        downId = PRDownloader.download(downUrl, filePath, advertName)
                // 需要使用到网络请求的请求头
                .setHeader("Authorization", SpUtils.getHttpToken(App.getInstance()))
                .setHeader("platform", "ANDROID")
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        L.e("PullAdvertService 下载成功");
                        // The path is stored only on success, so after an error the next run tries
                        // again.
                        SpUtils.saveAdvertiseUri(PullAdvertService.this, "advertise_uri", advertPath);
                    }

                    @Override
                    public void onError(com.drabenor.xyzx.manager.download.Error error) {
                        L.e("PullAdvertService 下载失败");
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a started download when the service is destroyed.
        if (downId != 0)
            PRDownloader.cancel(downId);
    }


}
