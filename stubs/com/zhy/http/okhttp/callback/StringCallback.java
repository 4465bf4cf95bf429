/*
 * Part of a small replacement for okhttputils (com.zhy.http.okhttp), which no registry serves:
 * only the members the app calls, handing the requests on to okhttp3. Callbacks come on the main
 * thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Request;

public abstract class StringCallback {

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(String response);
}
