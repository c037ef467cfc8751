/*
 * Posts form-encoded parameters with one shared OkHttp client and reports back through
 * DataCallBack on OkHttp's background thread, not the main thread. Each request calls one of
 * requestSuccess or requestFailure and then requestFinish.
 */
package com.torsatro.h5.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestUtil {
    /**
     * A single client lets every call share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * 异步提交表单
     */
    public static void okPostFormRequest(String url, Map<String, String> params, DataCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        // Fields are added in the map's iteration order, which sets their order in the body.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.requestFailure(e);
                callBack.requestFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response on every path, including the non-2xx one.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status reaches requestFailure the same way a network error
                        // does; a 500 becomes an IOException with the message "HTTP 500".
                        throw new IOException("HTTP " + r.code());
                    }
                    callBack.requestSuccess(r.body().string());
                } catch (IOException e) {
                    callBack.requestFailure(e);
                } finally {
                    callBack.requestFinish();
                }
            }
        });
    }

    public interface DataCallBack {
        void requestFailure(Exception e);

        void requestSuccess(String result);

        void requestFinish();
    }
}
