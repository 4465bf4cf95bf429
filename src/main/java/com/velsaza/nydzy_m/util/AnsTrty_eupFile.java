package com.velsaza.nydzy_m.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.velsaza.nydzy_m.util.dialog.CustomProgress;

public class AnsTrty_eupFile extends AsyncTask<Object, Integer, Object> {

    private Handler volumeHandler;
    private String downpath;
    private String sdcpath;
    private String type;
    private CustomProgress dialog = null;
    private Context activity;
    private String mages;

    public AnsTrty_eupFile(Handler volumeHandler, String downpath,
                           String sdcpath, String type, Context activity, String mages) {
        super();
        this.volumeHandler = volumeHandler;
        this.downpath = downpath;
        this.sdcpath = sdcpath;
        this.type = type;
        this.activity = activity;
        this.mages = mages;
    }

    @Override
    protected void onPreExecute() {

        dialog = CustomProgress.show(activity, mages, false, null);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            FileOperationUtil.getdFile(downpath, sdcpath);
            // 下载成功才通知完成
            new ObtainDecibelThread1().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(Object result) {
        dialog.dismiss();
    }

    private class ObtainDecibelThread1 extends Thread {
        @Override
        public void run() {
            volumeHandler.sendEmptyMessage(99);
        }

    }
}
