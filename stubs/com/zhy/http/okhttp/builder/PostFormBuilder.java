/*
 * Part of a small replacement for okhttputils (com.zhy.http.okhttp), which no registry serves:
 * only the members the app calls, handing the requests on to okhttp3. Callbacks come on the main
 * thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects a URL, form fields and files, then build makes an okhttp3 POST: multipart when any file
 * was added, URL-encoded otherwise, with null field values sent as empty strings; a missing or
 * malformed URL yields a RequestCall holding a null request.
 */
public class PostFormBuilder {

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final MultipartBody.Builder files = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasFiles;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /** the files go as parts named name, each with its file name */
    public PostFormBuilder addFile(String name, List<String> filenames, List<File> fileList) {
        for (int i = 0; i < fileList.size(); i++) {
            String filename = filenames.get(i);
            String type = URLConnection.guessContentTypeFromName(filename);
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            files.addFormDataPart(name, filename, RequestBody.create(mediaType, fileList.get(i)));
            hasFiles = true;
        }
        return this;
    }

    public RequestCall build() {
        Request request = null;
        if (url != null) {
            RequestBody body;
            if (hasFiles) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    files.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                body = files.build();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
                body = form.build();
            }
            try {
                request = new Request.Builder().url(url).post(body).build();
            } catch (IllegalArgumentException e) {
                request = null;
            }
        }
        return new RequestCall(request, url);
    }
}
