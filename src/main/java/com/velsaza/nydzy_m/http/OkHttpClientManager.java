package com.velsaza.nydzy_m.http;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * okhttp 的封装，目前只有文件下载。回调都在主线程。
 */
public class OkHttpClientManager {

    private static OkHttpClientManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DownloadDelegate downloadDelegate = new DownloadDelegate();

    private OkHttpClientManager() {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
    }

    private static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public static DownloadDelegate getDownloadDelegate() {
        return getInstance().downloadDelegate;
    }

    public abstract static class ResultCallback<T> {

        /** response 为空表示没有收到应答 */
        public abstract void onError(Request request, Response response, Exception e);

        public abstract void onResponse(String flag, T result);
    }

    public class DownloadDelegate {

        /** 下载到 destFileDir，文件名取 fileId 参数（或路径）最后一个 "/" 之后的部分；成功时回调文件路径 */
        public void downloadAsyn(final String url, final String destFileDir, final ResultCallback<String> callback) {
            final Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    sendError(callback, request, null, e);
                }

                @Override
                public void onResponse(Response response) {
                    if (!response.isSuccessful()) {
                        sendError(callback, request, response, new IOException("HTTP " + response.code()));
                        return;
                    }
                    File dir = new File(destFileDir);
                    dir.mkdirs();
                    final File file = new File(dir, getFileName(url));
                    byte[] buf = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                        file.delete();
                        sendError(callback, request, response, e);
                        return;
                    }
                    handler.post(() -> callback.onResponse(url, file.getAbsolutePath()));
                }
            });
        }

        private String getFileName(String url) {
            String name = url;
            int id = url.indexOf("fileId=");
            if (id >= 0) {
                name = url.substring(id + "fileId=".length());
                int end = name.indexOf('&');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
            } else if (url.indexOf('?') >= 0) {
                name = url.substring(0, url.indexOf('?'));
            }
            return name.substring(name.lastIndexOf('/') + 1);
        }

        private void sendError(final ResultCallback<String> callback, final Request request, final Response response,
                               final Exception e) {
            handler.post(() -> callback.onError(request, response, e));
        }
    }
}
