/*
 * Runs FileOperationUtil.getdFile(downpath, sdcpath) on a background thread while a CustomProgress
 * dialog is shown. If that call does not throw, it sends empty message 99 to the caller's Handler.
 * The dialog is created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
 */
package com.velsaza.nydzy_m.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.velsaza.nydzy_m.util.dialog.CustomProgress;

public class FileDownloadTask extends AsyncTask<Object, Integer, Object> {

    private Handler handler;
    private String downpath;
    private String sdcpath;
    private String type;
    private CustomProgress dialog = null;
    private Context activity;
    private String message;

    public FileDownloadTask(Handler handler, String downpath,
                            String sdcpath, String type, Context activity, String message) {
        super();
        this.handler = handler;
        this.downpath = downpath;
        this.sdcpath = sdcpath;
        this.type = type;
        this.activity = activity;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {

        dialog = CustomProgress.show(activity, message, false, null);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            // If getdFile throws, the catch swallows it, so the handler gets no message and only
            // the dialog closes.
            FileOperationUtil.getdFile(downpath, sdcpath);
            // 下载成功才通知完成
            new NotifyDoneThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(Object result) {
        dialog.dismiss();
    }

    private class NotifyDoneThread extends Thread {
        @Override
        public void run() {
            // The message is delivered on the handler's own thread, whichever thread sends it.
            handler.sendEmptyMessage(99);
        }

    }
}
