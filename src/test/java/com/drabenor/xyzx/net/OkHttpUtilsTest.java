/*
 * Checks the HTTP helper's request builders against a local JDK server. The server echoes each
 * request's method and body, or its raw query when the body is empty, and answers 500 on one path.
 * A shared string callback records the response or the error, and whether every callback ran on
 * the main thread. Each test sends one request and waits until either field is set.
 */
package com.drabenor.xyzx.net;

import android.os.Looper;

import com.drabenor.xyzx.Backend;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private HttpServer server;
    private String url;
    private final StringBuilder got = new StringBuilder();
    private String response;
    private Exception error;
    private boolean onMain = true;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes the scanner return the whole body as one token; an empty
            // body, as with a GET, has no token, so the query string is echoed instead.
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = in.hasNext() ? in.next() : exchange.getRequestURI().getRawQuery();
            got.append(exchange.getRequestMethod()).append(' ').append(body);
            byte[] out = ("echo " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private final StringCallBack callBack = new StringCallBack() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // &= keeps onMain false for the rest of the test once any callback runs off the main
            // thread.
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            error = e;
        }

        @Override
        public void onResponse(String s, int id) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            response = s;
        }
    };

    private void awaitCallback() {
        Backend.until(() -> response != null || error != null);
        assertTrue(onMain);
    }

    @Test
    public void postWithParamsReachesServerAndAnswersOnMainThread() throws Exception {
        OkHttpUtils.post().url(url + "/login").addParams("phone", "123").addParams("password", "a b").tag(this)
                .build().execute(callBack);
        awaitCallback();
        assertEquals(null, error);
        // The form body must be URL-encoded with the space as %20 and arrive as a POST.
        assertEquals("POST phone=123&password=a%20b", got.toString());
        assertEquals("echo phone=123&password=a%20b", response);
    }

    @Test
    public void failedStatusGoesToOnError() throws Exception {
        OkHttpUtils.get().url(url + "/fail").addParams("uuid", "u1").build().execute(callBack);
        awaitCallback();
        assertEquals("GET uuid=u1", got.toString());
        assertEquals(null, response);
        // A 500 reply is not delivered as a response; onError gets an exception whose message
        // contains the status code.
        assertTrue(error.getMessage(), error.getMessage().contains("500"));
    }
}
