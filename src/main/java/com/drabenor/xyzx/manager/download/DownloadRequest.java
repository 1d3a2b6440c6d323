/*
 * Runs one HTTP download through PRDownloader's shared client, executor and request map. start
 * assigns an id and registers the request, run queues download on the executor, and cancel stops
 * the call and deletes the file. A resume run continues from the length of the existing file using
 * a Range header, and appends only if the server answers 206. Every listener call goes through
 * post, so none fire after cancel.
 */
package com.drabenor.xyzx.manager.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One download: the body of url is written to dirPath/fileName on a worker thread; start, progress
 * (when the length is known, once per percent), completion and errors reach the listeners on the
 * main thread.
 */
public class DownloadRequest {
    private final String url;
    private final File file;
    private final Map<String, String> headers;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int id;
    /**
     * Volatile because the worker thread writes it and cancel reads it from another thread.
     */
    private volatile Call call;
    /**
     * Volatile so the worker and the main-thread check in post see a cancel made on any thread.
     */
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName, Map<String, String> headers) {
        this.url = url;
        this.file = new File(dirPath, fileName);
        this.headers = headers;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * @return the id that PRDownloader.cancel and resume take
     */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        id = PRDownloader.NEXT_ID.getAndIncrement();
        // Registered before the worker starts, so cancel or resume by id finds it at once.
        PRDownloader.REQUESTS.put(id, this);
        run(false);
        return id;
    }

    /**
     * false starts from byte 0; true keeps the bytes already on disk and asks for the rest.
     */
    void run(final boolean resume) {
        PRDownloader.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(resume);
            }
        });
    }

    void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        // Deleted at once; the worker deletes it again if its stream fails after the cancel,
        // because it may have written more.
        file.delete();
    }

    private void download(boolean resume) {
        // Example: resuming with 1,000 bytes on disk gives offset 1000 and the header
        // "bytes=1000-". A fresh start or a missing file gives 0 and no Range header.
        long offset = resume && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Null values are skipped, so setHeader(name, null) leaves that header out.
            if (header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        // Posted before the network call, so the start listener hears even a download that then
        // fails.
        post(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            }
        });
        try {
            call = PRDownloader.CLIENT.newCall(request.build());
            // a cancel before this point finds no call to stop
            if (cancelled) return;
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("response code " + response.code());
                }
                // 206: the server sends the rest; otherwise the whole file again
                boolean append = response.code() == 206;
                // If resume was asked but the server answered 200, counting restarts at 0 and the
                // file is overwritten rather than appended.
                long current = append ? offset : 0;
                long length = response.body().contentLength();
                // Example: offset 1000 with a 206 body of 4000 bytes gives total 5000. An unknown
                // length of -1 gives total -1, which turns progress reports off.
                long total = length < 0 ? -1 : current + length;
                // Creates missing folders so FileOutputStream can open the file.
                file.getParentFile().mkdirs();
                byte[] buf = new byte[8192];
                long percent = -1;
                int n;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        // Reports only when the whole-number percent changes. With total 5000,
                        // reads of 4096 and then 904 bytes report 81 and then 100.
                        if (total > 0 && onProgressListener != null && current * 100 / total != percent) {
                            percent = current * 100 / total;
                            // A new Progress object for each report, because the main thread reads
                            // it later while this loop keeps counting.
                            final Progress progress = new Progress(current, total);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onProgressListener.onProgress(progress);
                                }
                            });
                        }
                    }
                }
            }
            // Removed only after the whole body is written, so a finished id can no longer be
            // cancelled or resumed.
            PRDownloader.REQUESTS.remove(id);
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onDownloadComplete();
                }
            });
        } catch (final IOException e) {
            // A cancel makes the call or stream throw; the partial file is deleted again and no
            // error is reported.
            if (cancelled) {
                file.delete();
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // The listener gets the exception's text only, wrapped in a new Error.
                    onDownloadListener.onError(new Error(e.toString()));
                }
            });
        }
    }

    /** runs r on the main thread unless the download was cancelled by then */
    private void post(final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so a callback queued just
                // before cancel is dropped as well.
                if (!cancelled) r.run();
            }
        });
    }
}
