/*
 * Uploads local .webp images with their form fields to a server, then removes local rows and files
 * according to the reply. The constructor reads a WebView and a JavaScript function name from the
 * application object and starts doInBackground at once. That method builds the request from array
 * and dbArray, drops table rows whose file is missing, and posts with a callback. Outcomes are
 * reported by calling the named JavaScript function on the UI thread, and delete removes rows from
 * t_scan_cardinfo.
 */
package com.velsaza.nydzy_m.util;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelrofen.ccrengine.CommonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传OCR图片的接口请求
 */
public class OCR_Upload {
    private static final String TAG = "OCR_Upload";
    private Activity activity;
    private JSONArray array;
    private String url;
    private JSONArray dbArray;
    private String fucName;
    private CordovaWebView webView;
    /**
     * Folder from the last row read; it is deleted whole after a full success.
     */
    private String imgDir;
    private String documentNo_p;

    public OCR_Upload(Context context, Activity activity, String url, JSONArray array, JSONArray dbArray, CallbackContext callbackContext) {
        this.activity = activity;
        this.array = array;
        this.url = url;
        this.dbArray = dbArray;
        // The application object must be an AppUidUtils, otherwise this cast throws.
        AppUidUtils appUidUtils = (AppUidUtils) context.getApplicationContext();
        webView = appUidUtils.getwebview();
        fucName = appUidUtils.getFucName();
        doInBackground();


    }

    public void doInBackground() {

        //TODO 先获取参数，然后更新本地表，然后再上传
        JSONArray array = this.array;
        HashMap<String, String> mapParams = new HashMap<>();
        // Positions: 0 document number, 1 application number, 2 serial number, 3 employee number,
        // 4 channel name, 5 company number; optString gives an empty string for a missing slot.
        documentNo_p = array.optString(0);
        String applicationNumber_p = array.optString(1);
        String serialNumber_p = array.optString(2);
        String empNo_p = array.optString(3);
        String ChannelName_p = array.optString(4);
        String company_no_p = array.optString(5);

        List<File> files = new ArrayList<>();

        List<String> nameList = new ArrayList<>();
        JSONArray imageMes = new JSONArray();

        for (int i = 0; i < dbArray.length(); i++) {
            JSONObject object = dbArray.optJSONObject(i);
            String filename = object.optString("filename");
            String isFront = object.optString("isFront");
            String file_type = object.optString("file_type");
            String benefitNo = object.optString("benefitNo");
            imgDir = object.optString("remark");
            // Each row gives its folder in remark and its file stem in filename; the .webp suffix
            // is added here.
            File file = new File(imgDir + File.separator + filename + ".webp");
            try {
                if (file.exists() && !file.isDirectory()) {
                    // mapParams is rewritten for each existing file, so the last existing file's
                    // file_type decides whether applicationNumber or benefitNo is sent.
                    mapParams.put("documentNo", documentNo_p);
                    if (file_type.startsWith("3_")) {
                        mapParams.put("applicationNumber", "");
                        mapParams.put("benefitNo", benefitNo);
                    } else {
                        mapParams.put("applicationNumber", applicationNumber_p);
                        mapParams.put("benefitNo", "");
                    }
                    mapParams.put("empNo", empNo_p);
                    mapParams.put("ChannelName", ChannelName_p);
                    mapParams.put("company_no", company_no_p);
                    mapParams.put("serialNumber", serialNumber_p);

                    JSONObject imageJSON = new JSONObject();
                    imageJSON.put("filename", filename); //filename字段
                    imageJSON.put("isFront", isFront); //isFront字段
                    imageJSON.put("file_type", file_type); //file_type字段
                    // The index is files.size(), so an entry whose file is not queued is
                    // overwritten by the next one; imageMes ends with one entry per queued file
                    // plus at most one trailing unqueued entry.
                    imageMes.put(files.size(), imageJSON);

                    // Only these two document numbers queue files: the first takes types not
                    // starting with 3_, the second only types starting with 3_. Any other number
                    // queues nothing and ends in the no-photos branch.
                    if ("OPS-NB-P00001".equals(documentNo_p) && !file_type.startsWith("3_")) {
                        files.add(file);
                        nameList.add(filename + ".webp");
                    }
                    if ("OPS-NB-P001111".equals(documentNo_p) && file_type.startsWith("3_")) {
                        files.add(file);
                        nameList.add(filename + ".webp");
                    }

                } else {
                    //如果本地不存在图片，直接就删除本地表的信息
                    delete(filename);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mapParams.put("imageMes", imageMes.toString());
        Log.i(TAG, "上传的参数imageMes-->" + imageMes.toString());
        //没有可上传的图片
        if (files.size() == 0) {
            // WebView.loadUrl must run on the UI thread, hence runOnUiThread here and in both
            // callbacks.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + fucName + "('没有新照片')");
                }
            });
            return;
        }


        // Multipart POST carrying the form fields and each queued file under the part name files,
        // named by nameList in the same order.
        OkHttpUtils.post()
                .url(url)
                .params(mapParams)
                .addFile("files", nameList, files)//
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the page gets a message and no local data is removed.
                                webView.loadUrl("javascript:" + fucName + "('上传图片失败啦')");
                            }
                        });
                        Log.e(TAG, "---------onError----------");
                    }

                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, "----------------onResponse-----------" + s);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page is told of success before the reply is parsed, so this
                                // runs even when parsing fails.
                                webView.loadUrl("javascript:" + fucName + "()");
                            }
                        });

                        try {
                            // The reply is read as flat name,flag pairs:
                            // "[a.webp,true,b.webp,false]" gives (a.webp,true) and (b.webp,false).
                            // Tokens are not trimmed or unquoted, so a flag counts only when it is
                            // exactly true.
                            String replaceInfo = s.replaceAll("\\[", "").replaceAll("\\]", "");
                            String[] result = replaceInfo.split(",");
                            // Counts confirmed files; imgDir is deleted only when this equals the
                            // number queued and the document is not OPS-NB-P001111.
                            int deleteImgCount = 0;
                            if (result != null && result.length > 0) {
                                //从后台更新本地表的数据
                                for (int i = 0; i < result.length; ) {
                                    String fileName = result[i];
                                    String json = result[i + 1];
                                    Log.i(TAG, "Json数据" + json + "---------响应的数据--------" + fileName);
                                    if ("true".equals(json)) {
                                        // A true flag removes the row named in the reply and the
                                        // queued file at position i/2, so the reply must list
                                        // files in upload order.
                                        deleteImgCount++;
                                        delete(fileName);
                                        //删除图片
                                        boolean delete = files.get(i / 2).delete();
                                        Log.i(TAG, "删除图片" + files.get(i / 2).getAbsolutePath() + "删除" + delete + "第" + i / 2 + "fileName=" + fileName);

                                    }
                                    i = i + 2;
                                }


                                //所有图片都上传成功，才删除
                                if (!"OPS-NB-P001111".equals(documentNo_p) && deleteImgCount == files.size()) {
                                    //删除 图片落地的目录
                                    CommonUtil.deleteAll(new File(imgDir));
                                    Log.i(TAG, "删除目录:" + imgDir);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 删除本地表中对应文件名的记录
     * @param filename
     */
    public void delete(String filename) {
        SQLiteDatabase database = null;

        try {
            // Opens the nt_sales database on each call and closes it on success or failure.
            DatabaseHelper databaseHelper = new DatabaseHelper(activity, "nt_sales", null);
            database = databaseHelper.getWritableDatabase();

            // Removes every row with this exact filename; the count is only logged.
            int t_scan_cardinfo = database.delete("t_scan_cardinfo", "filename=?", new String[]{filename});
            Log.i(TAG, "删除t_scan_cardinfo的数据" + filename + "-->" + t_scan_cardinfo);
            database.close();
        } catch (Exception e) {
            if (database != null) {
                database.close();
            }
            e.printStackTrace();
        }
    }


}
