/*
 * Logs each OkHttp request and its response under one tag, with the time the call took. intercept
 * first logs the method, URL, headers and body. It then passes the request down the chain and
 * times the proceed call. Last, it logs the status and up to 1 MiB of the response body.
 */
package com.drabenor.xyzx.net.incepter;

import com.drabenor.xyzx.utils.L;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * 打印请求和响应日志
 */
public class LoggerInterceptor implements Interceptor {
    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        L.d(tag, "--> " + request.method() + " " + request.url() + "\n" + request.headers() + bodyOf(request.body()));
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // The elapsed time covers everything proceed does downstream, including any later
        // interceptors and the network exchange.
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        // peekBody leaves the body unread for the caller
        L.d(tag, "<-- " + response.code() + " " + request.url() + " (" + ms + "ms)\n" + response.peekBody(1024 * 1024).string());
        return response;
    }

    private static String bodyOf(RequestBody body) throws IOException {
        if (body == null) {
            return "";
        }
        MediaType type = body.contentType();
        // Multipart bodies, such as file uploads, are logged by their size only and are not copied
        // into memory.
        if (type != null && "multipart".equals(type.type())) {
            return "(" + body.contentLength() + " bytes)";
        }
        Buffer buffer = new Buffer();
        // Writing into a separate Buffer leaves the request unchanged. The text is decoded as
        // UTF-8 whatever charset the body declares.
        body.writeTo(buffer);
        return buffer.readUtf8();
    }
}
