/*
 * Uploads a batch of local image or PDF files as one multipart POST and reports the outcome to a
 * JavaScript function in the app's web view. The constructor takes the web view and callback name
 * from the application object and the upload address from the properties file, then starts the
 * upload at once. doInBackground reads the request fields by position from the JSON array, keeps
 * only paths that are existing files, and sends them with per-file metadata. On success it returns
 * each selected file's name and Base64 image to JavaScript, and the loading dialog is dismissed on
 * every outcome.
 */
package com.velsaza.nydzy_m.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.velsaza.nydzy_m.dialog.LodingDialog;
import com.yanzhenjie.album.AlbumFile;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import okhttp3.Request;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传多张图片文件
 */
public class ImgFile_Upload {

    private static final String TAG = "ImgFile_Upload";

    private ArrayList<AlbumFile> dbArray;
    private String url;                        //网络路径url
    private JSONArray array;
    private Context mContext;
    private String filePath, filename;
    private Properties properties;
    private Activity activity;
    private Dialog loadingDialog;
    private String documentNo;
    private String imgDir;
    private CordovaWebView webView;
    private String fucName;        //回调js方法名

    public ImgFile_Upload(Activity activity, String url, JSONArray array, ArrayList<AlbumFile> dbArray) {
        this.activity = activity;
        this.array = array;
        this.url = url;
        this.dbArray = dbArray;
        // The application object must be an AppUidUtils, otherwise this cast throws
        // ClassCastException.
        AppUidUtils appUidUtils = (AppUidUtils) activity.getApplicationContext();
        webView = appUidUtils.getwebview();
        fucName = appUidUtils.getFucName();
        properties = PropUtils.getProperties(activity);
        // The request address comes from the UPLOADMULIMAGEFIL_URL entry of the app properties,
        // and get(...).toString() throws if that entry is absent.
        this.url = properties.get("UPLOADMULIMAGEFIL_URL").toString();
        // The upload starts during construction, so creating the object is enough to send the
        // files.
        doInBackground();
    }


    //网络请求操作
    public void doInBackground() {
        //显示正在加载对话框
        loadingDialog = LodingDialog.createLoadingDialog(activity);
        loadingDialog.show();

        // Expected array layout: 0 document number, 1 application number, 3 file type, 4 employee
        // number, 5 channel name, 6 company number, 7 serial number, 8 callback name, which
        // replaces the one read from the application object. optString yields an empty string for
        // a missing index.
        documentNo = array.optString(0);
        String applicationNumber = array.optString(1);
        array.optString(2);
        //文件类型
        String file_type = array.optString(3);

        String empNo = array.optString(4);
        String ChannelName = array.optString(5);
        String company_no = array.optString(6);
        //流水号，同时作为fileID
        String CardOrMsgID = array.optString(7);

        fucName = array.optString(8);

        HashMap<String, String> mapParams = new HashMap<String, String>();
        List<File> files = new ArrayList<File>();
        List<String> names = new ArrayList<String>();
        JSONArray imageMes = new JSONArray();
        mapParams.put("applicationNumber", applicationNumber);
        mapParams.put("documentNo", documentNo);
        mapParams.put("empNo", empNo);
        mapParams.put("ChannelName", ChannelName);
        mapParams.put("serialNumber", CardOrMsgID);
        mapParams.put("company_no", company_no);

        String.valueOf(System.currentTimeMillis());

        for (int i = 0; i < dbArray.size(); i++) {

            //处理AlbumFile解析出本地图片路径
            AlbumFile file = dbArray.get(i);
            // filename is only updated for a non-empty path, so otherwise it keeps the name from
            // an earlier entry.
            if (file.getPath() != null && !file.getPath().equals("")) {
                filename = file.getPath().substring(file.getPath().lastIndexOf("/") + 1, file.getPath().length());
            }

            //设置图片在手机中的地址
            filePath = file.getPath();
            File imgFile = new File(filePath);

            try {
                if (imgFile.exists() && !imgFile.isDirectory()) {
                    //若图片不存在，则放弃该张图片
                    //构造图片上传的格式
                    JSONObject temp = new JSONObject();
                    temp.put("fileID", CardOrMsgID);
                    // Only a .pdf or .jpg suffix is stripped from the metadata name: scan.pdf
                    // becomes scan and photo.jpg becomes photo, while photo.png stays as it is.
                    // The file part itself keeps the full name.
                    if (filename.endsWith("pdf")) {
                        temp.put("filename", filename.replace(".pdf", ""));
                    } else {
                        temp.put("filename", filename.replace(".jpg", ""));
                    }
                    temp.put("file_type", file_type);
                    temp.put("remark", filePath);
                    // Each entry is placed at the current file count, so metadata indexes match
                    // the files list even when paths are skipped. With three paths and the second
                    // missing, the third file's metadata lands at index 1.
                    imageMes.put(files.size(), temp);

                    files.add(imgFile);
                    names.add(filename);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mapParams.put("imageMes", imageMes.toString());

        Log.i(TAG, "上传的参数imageMes-->" + imageMes.toString());
        // When no file exists, no request is made: JavaScript receives the no-new-photo message
        // and the dialog closes.
        if (files.size() == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + fucName + "('没有新照片')");
                }
            });
            loadingDialog.dismiss();

        } else {
            // All files go in the multipart field files, each named from names at the same
            // position, alongside the text parameters that include the imageMes JSON.
            OkHttpUtils.post()
                    .url(url)
                    .params(mapParams)
                    .addFile("files", names, files)
                    .build()
                    .execute(new StringCallback() {
                        private JSONArray jsonArray;

                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            // WebView calls must run on the UI thread, so each JavaScript call is
                            // posted there, with fucName spliced into the script as the function
                            // name.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:"+fucName+"('上传图片失败啦')");
                                }
                            });
                            loadingDialog.dismiss();
                            Log.e(TAG, "---------onError----------");
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i(TAG, "----------------onResponse-----------" + response);
                            jsonArray = new JSONArray();
                            final JSONObject jsonObject1 = new JSONObject();
                            try {
                                String str = response.replaceAll("\\[", "");
                                String string = str.replaceAll("\\]", "");
                                String[] iMgs = string.split(",");
                                if (iMgs != null && iMgs.length > 0) {
                                    // The loop covers every selected entry in dbArray, including
                                    // any that were left out of the upload because the file did
                                    // not exist.
                                    for (int i = 0; i < dbArray.size(); i++) {
                                        JSONObject jsonObject = new JSONObject();
                                        // Each entry's own path decides: a PDF gets an empty
                                        // image, any other file its Base64 image.
                                        if (dbArray.get(i).getPath().endsWith("pdf")) {
                                            jsonObject.put("base64image", "");
                                        } else {
                                            jsonObject.put("base64image", FileOperationUtil.bitmapToBase64(BitmapUtil.getBitmap(dbArray.get(i).getPath())));
                                        }
                                        jsonObject.put("imageName", dbArray.get(i).getPath().substring(dbArray.get(i).getPath().lastIndexOf("/") + 1, dbArray.get(i).getPath().length()));
                                        jsonArray.put(jsonObject);
                                    }
                                    jsonObject1.put("base64Imgs", jsonArray);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i(TAG, "----------------onResponse-----------" + jsonObject1.toString());
                                    // The JSON object is written straight into the script, so the
                                    // function receives an object of the form
                                    // {base64Imgs:[{base64image, imageName}, ...]}. If building it
                                    // failed early, the function receives {}.
                                    webView.loadUrl("javascript:" + fucName + "(" + jsonObject1 + ")");
                                }
                            });
                            loadingDialog.dismiss();
                            // filename holds the name from the last entry of the upload loop, so
                            // the activity is closed only when that last file was a PDF.
                            if (filename.endsWith("pdf")) {
                                activity.finish();
                            }
                        }
                    });

        }

    }
}
