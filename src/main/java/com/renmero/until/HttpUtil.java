/*
 * Sends GET requests through one shared OkHttp client, so every call reuses its connection pool;
 * the method returns at once and the callback runs later.
 */
package com.renmero.until;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 异步GET请求，结果回调在OkHttp的线程上
     */
    public static void sendOkhttpRequest(String address, Callback callback) {
        Request request = new Request.Builder().url(address).build();
        client.newCall(request).enqueue(callback);
    }
}
