/*
 * Runs the downloader end to end against a local JDK HTTP server. The server sends a fixed 100
 * 000-byte body, logs each request's Authorization and Range headers, answers 404 for one path and
 * can cut its first response in half. Each test starts a download through one builder chain and
 * collects listener events and progress values. It waits for the event it expects, then checks the
 * file on disk and the request log.
 */
package com.drabenor.xyzx.manager.download;

import android.os.Looper;

import com.drabenor.xyzx.Backend;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PRDownloaderTest {
    private final byte[] body = new byte[100_000];
    private final List<String> requests = new ArrayList<>();
    private boolean breakFirst;
    private HttpServer server;
    private String url;
    private File dir;
    private final List<Long> progress = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The low byte of each index gives a repeating pattern, so a resume that joins at the
        // wrong offset fails the byte comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(exchange.getRequestHeaders().getFirst("Authorization") + " " + range);
            // Strips every non-digit from a header such as bytes=50000- to get the resume offset,
            // 50000 here; with no Range header the body starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (exchange.getRequestURI().getPath().equals("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // A nonzero offset answers 206 with the remaining length, so a resume from 50000
            // announces 50000 bytes.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            OutputStream out = exchange.getResponseBody();
            // Only the very first request is cut short, so the resumed second request gets the
            // whole remainder.
            if (breakFirst && requests.size() == 1) {
                // half the file, then the connection drops
                out.write(body, 0, body.length / 2);
                out.flush();
                try {
                    exchange.close();
                } catch (Exception dropped) {
                }
                return;
            }
            out.write(body, from, body.length - from);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Returns the download id that resume and cancel take; the fixed header lets the request log
     * show it reached the server.
     */
    private int start(String path) {
        return PRDownloader.download(url + path, dir.getPath(), "FILE0001.MP4")
                .setHeader("Authorization", "token-1")
                .build()
                .setOnStartOrResumeListener(() -> events.add("start"))
                .setOnProgressListener(p -> {
                    assertEquals(body.length, p.totalBytes);
                    progress.add(p.currentBytes);
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Completion off the main thread is logged under a different name, so
                        // awaiting complete also proves main-thread delivery.
                        events.add(Looper.myLooper() == Looper.getMainLooper() ? "complete" : "complete off main");
                    }

                    @Override
                    public void onError(Error error) {
                        events.add("error");
                    }
                });
    }

    private void await(String event) {
        Backend.until(() -> events.contains(event));
    }

    @Test
    public void writesTheFileWithProgressAndHeaders() throws Exception {
        start("/SD/FILE0001.MP4");
        await("complete");
        assertEquals(Arrays.asList("start", "complete"), events);
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "FILE0001.MP4").toPath()));
        assertEquals(Arrays.asList("token-1 null"), requests);
        // The last progress value must equal the full size, and each value must be strictly above
        // the one before.
        assertEquals(body.length, (long) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
    }

    /**
     * The album resumes a failed download by its id: only the missing bytes are asked for.
     */
    @Test
    public void resumeAfterADroppedConnectionAsksForTheRest() throws Exception {
        breakFirst = true;
        int id = start("/SD/FILE0001.MP4");
        await("error");
        PRDownloader.resume(id);
        await("complete");
        assertEquals(Arrays.asList("start", "error", "start", "complete"), events);
        // The resumed request must ask for bytes=50000- and still carry the token, and the joined
        // file must match the whole body.
        assertEquals("token-1 bytes=" + body.length / 2 + "-", requests.get(requests.size() - 1));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "FILE0001.MP4").toPath()));
    }

    @Test
    public void httpErrorAndCancel() throws Exception {
        start("/missing");
        await("error");
        assertEquals(Arrays.asList("start", "error"), events);

        events.clear();
        int id = start("/SD/FILE0001.MP4");
        // Cancelling right after start: no listener may fire within the settle period, and no file
        // may be left behind.
        PRDownloader.cancel(id);
        Backend.settle(300);
        assertTrue(events.isEmpty());
        assertFalse(new File(dir, "FILE0001.MP4").exists());
    }
}
