package com.drabenor.xyzx;

import android.os.Looper;

import com.drabenor.xyzx.net.OkHttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: while open, every request of the app's client (backend hosts and the cameras'
 * loopback address alike; https ones sent as plain http) goes through this in-process proxy on a
 * free port. It records each one as
 * "METHOD url [content-type] body" and answers from the routes a test sets (the first route whose
 * key the url contains; none: 404). No fixed port is bound.
 */
public class HttpCapture implements Closeable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> routes = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final Field clientField;
    private final OkHttpClient appClient;

    public HttpCapture() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            requests.add(exchange.getRequestMethod() + " " + url + " [" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + "] " + (in.hasNext() ? in.next() : ""));
            String body = null;
            for (Map.Entry<String, String> route : routes.entrySet()) {
                if (url.contains(route.getKey())) body = route.getValue();
            }
            byte[] out = (body != null ? body : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body != null ? 200 : 404, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // the app's client keeps connections of earlier tests, made straight to a stand-in: none may bypass the proxy
        try {
            clientField = OkHttpUtils.class.getDeclaredField("mClient");
            clientField.setAccessible(true);
            appClient = (OkHttpClient) clientField.get(OkHttpUtils.getmInstance());
            appClient.connectionPool().evictAll();
            clientField.set(OkHttpUtils.getmInstance(), appClient.newBuilder().addInterceptor(chain -> chain.proceed(chain.request()
                    .newBuilder().url(chain.request().url().newBuilder().scheme("http").build()).build())).build());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // empty, unlike unset, also sends loopback addresses through the proxy
        System.setProperty("http.nonProxyHosts", "");
    }

    public HttpCapture route(String urlPart, String body) {
        routes.put(urlPart, body);
        return this;
    }

    /** Runs the main looper until a request whose line contains the text has come, and returns it. */
    public String await(String text) {
        until("a request with " + text + " (seen: " + requests + ")", () -> find(text) != null);
        return find(text);
    }

    private String find(String text) {
        for (String request : requests) {
            if (request.contains(text)) return request;
        }
        return null;
    }

    /** Runs the main looper (answers reach their callbacks on it) until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        try {
            clientField.set(OkHttpUtils.getmInstance(), appClient);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        server.stop(0);
    }
}
