/*
 * Sends JSON POSTs with a timeout chosen per call, either blocking on the caller's thread or
 * enqueued on OkHttp's dispatcher. Both build the request with EOkHttpUtils.buildPostJson and run
 * it on a client derived from EOkHttpUtils' shared client. The async path reports through
 * HttpCallback: 2xx replies go to success, while network errors and other statuses go to failed.
 */
package com.norvidor.ble.fastcon.light.util.okhttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * JSON posts with a per-call timeout, blocking or enqueued.
 */
public class EOkHttpUtilsV2 {

    private static final EOkHttpUtilsV2 INSTANCE = new EOkHttpUtilsV2();

    private EOkHttpUtilsV2() {
    }

    public static EOkHttpUtilsV2 getInstance() {
        return INSTANCE;
    }

    public String postJson(String url, int timeoutSeconds, Object header, String json) throws IOException {
        // Blocks until the reply arrives or the timeout passes, and a non-2xx status throws
        // IOException.
        return EOkHttpUtils.execute(client(timeoutSeconds), EOkHttpUtils.buildPostJson(url, header, json));
    }

    /**
     * The callback runs on an OkHttp worker thread; a non-2xx reply goes to failed.
     */
    public void postJsonAsync(String url, int timeoutSeconds, Object header, String json, HttpCallback callback) {
        client(timeoutSeconds).newCall(EOkHttpUtils.buildPostJson(url, header, json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed once the callback returns, so success must read the body
                // before returning. An IOException it throws goes back to OkHttp.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        callback.failed(call, new IOException("HTTP " + r.code()));
                    } else {
                        callback.success(call, r);
                    }
                }
            }
        });
    }

    // Shares the connection pool of EOkHttpUtils' client
    private static OkHttpClient client(int timeoutSeconds) {
        // Builds a new client on every call, and callTimeout spans the whole call, with 0 seconds
        // meaning no limit.
        return EOkHttpUtils.getInstance().mClient.newBuilder()
                .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    public interface HttpCallback {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }
}
