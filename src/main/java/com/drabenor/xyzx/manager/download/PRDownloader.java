package com.drabenor.xyzx.manager.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * 文件下载：PRDownloader.download(url, dir, name).build().start(listener) 在后台把 url 写入 dir/name，
 * 回调都在主线程；返回的 id 用于 cancel/resume
 */
public class PRDownloader {
    static final OkHttpClient CLIENT = new OkHttpClient();
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    static final Map<Integer, DownloadRequest> REQUESTS = new ConcurrentHashMap<>();
    static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Stops a download that has not completed and deletes its partial file; no callback follows.
     */
    public static void cancel(int downloadId) {
        DownloadRequest request = REQUESTS.remove(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Runs a failed download again, asking only for the bytes not yet written.
     */
    public static void resume(int downloadId) {
        DownloadRequest request = REQUESTS.get(downloadId);
        if (request != null) {
            request.run(true);
        }
    }
}
