/*
 * Part of a small replacement for okhttputils (com.zhy.http.okhttp), which no registry serves:
 * only the members the app calls, handing the requests on to okhttp3. Callbacks come on the main
 * thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private final String url;

    public RequestCall(Request request, String url) {
        this.request = request;
        this.url = url;
    }

    /** sends the request; the answer comes to the callback on the main thread */
    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (request == null) {
            main.post(() -> callback.onError(null, new IOException("invalid url: " + url)));
            return;
        }
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(request, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body().string();
                    if (response.isSuccessful()) {
                        main.post(() -> callback.onResponse(body));
                    } else {
                        main.post(() -> callback.onError(request, new IOException("HTTP " + response.code())));
                    }
                } catch (IOException e) {
                    main.post(() -> callback.onError(request, e));
                } finally {
                    response.close();
                }
            }
        });
    }
}
