/*
 * Runs HTTP calls synchronously on the calling thread with OkHttp. execute builds the call from a
 * RequestPackage. request buffers the whole body into a ResponsePackage, while
 * downloadInCurrThread streams the body to a listener chunk by chunk.
 */
package com.brivivia.framework.http;

import com.brivivia.framework.debug.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// 基于 okhttp3 在当前线程执行请求与下载
public class HttpClientExecutor {

    public interface IDownloadListener {
        void onProgressChanged(byte[] bytes, int offset, int length, int total);

        void onError(Exception e);

        void onFinished();
    }

    public static final OkHttpClient client = new OkHttpClient();

    public static Response execute(RequestPackage req) throws IOException {
        // newBuilder shares the base client's connection pool and dispatcher while applying this
        // request's timeouts, read as seconds.
        OkHttpClient httpClient = client.newBuilder()
                .connectTimeout(req.getConnTimeOut(), TimeUnit.SECONDS)
                .readTimeout(req.getDataTimeOut(), TimeUnit.SECONDS)
                .writeTimeout(req.getDataTimeOut(), TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url(req.getRequestUrl());
        Hashtable<String, String> headers = req.getRequestHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value with the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        // Type 2 sends the package's body as POST; any other type leaves the builder's default
        // GET.
        if (req.getRequestType() == 2) {
            builder.post(req.getPostRequestBody());
        }
        return httpClient.newCall(builder.build()).execute();
    }

    /** 同步请求，把响应内容交给 resp；连接失败时交 null */
    public static void request(RequestPackage req, ResponsePackage resp) {
        byte[] data = null;
        try {
            Response response = execute(req);
            try {
                // Non-success status codes still pass their body on; only an exception leaves data
                // null.
                data = response.body().bytes();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            LogUtil.d("request failed: " + e);
        }
        resp.setResponseData(data);
    }

    /** 同步下载，数据分段交给 listener，total 未知时为 -1 */
    public static void downloadInCurrThread(RequestPackage req, IDownloadListener listener) {
        try {
            Response response = execute(req);
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("http code " + response.code());
                }
                ResponseBody body = response.body();
                // OkHttp reports -1 when the length is unknown, and that value is passed to the
                // listener as total.
                int total = (int) body.contentLength();
                InputStream in = body.byteStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // The same buffer is refilled on every read, so the listener must copy any
                    // bytes it keeps before returning.
                    listener.onProgressChanged(buffer, 0, len, total);
                }
            } finally {
                response.close();
            }
            // Reached only after the body was fully read and the response closed; any exception on
            // the way goes to onError instead.
            listener.onFinished();
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
