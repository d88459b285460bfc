/*
 * Sends JSON POST requests and returns the reply body, using one OkHttpClient created with the
 * class. buildPostJson turns a header bean into HTTP headers, and execute runs the call and turns
 * any non-2xx status into an IOException. EOkHttpUtilsV2 reuses both and derives its clients from
 * mClient. Calls block the calling thread, so they cannot run on Android's main thread.
 */
package com.norvidor.ble.fastcon.light.util.okhttp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON posts over one shared OkHttpClient.
 */
public class EOkHttpUtils {

    private static final MediaType    JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final EOkHttpUtils INSTANCE  = new EOkHttpUtils();

    /**
     * Package-private so EOkHttpUtilsV2 can derive clients with other timeouts from it.
     */
    final OkHttpClient mClient = new OkHttpClient();

    private EOkHttpUtils() {
    }

    public static EOkHttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the body of a 2xx reply; any other status throws IOException.
     */
    public String postJson(String url, Object header, String json) throws IOException {
        return execute(mClient, buildPostJson(url, header, json));
    }

    public static <T> T parseObject(Response response, Class<T> clazz) throws IOException {
        // Reads the whole body as a string, which consumes it, and the response is not closed
        // here.
        return JSON.parseObject(response.body().string(), clazz);
    }

    /**
     * The header bean's non-null fields become HTTP headers.
     */
    static Request buildPostJson(String url, Object header, String json) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON_TYPE, json));
        if (header != null) {
            // The header must convert to a JSON object, such as a bean or a map. A field token =
            // "abc" becomes the header token: abc, and an int 5 becomes "5".
            JSONObject fields = (JSONObject) JSON.toJSON(header);
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return builder.build();
    }

    static String execute(OkHttpClient client, Request request) throws IOException {
        // try-with-resources closes the response on both paths, and a 404 throws IOException("HTTP
        // 404").
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
