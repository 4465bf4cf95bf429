/*
 * Uploads one photo to url on a background thread and reports the result to JavaScript in the
 * WebView held by the AppUidUtils application object. It does this by calling the function named
 * by getFucName with a JSON object built by pj. Type "takephotos" posts the bitmap as Base64 in a
 * form body. "uploadPhoto" and "uploadImageFileseri" post the first of files as multipart and read
 * fileId and filePath from the JSON reply. Any other type sends nothing and calls no script. A
 * progress dialog runs from onPreExecute to onPostExecute, which also recycles the bitmap and
 * finishes activity.
 */
package com.velsaza.nydzy_m.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.velsaza.nydzy_m.caera.CaeraActivity;
import com.velsaza.nydzy_m.http.HttpUtil;
import com.velsaza.nydzy_m.util.dialog.CustomProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadTask extends AsyncTask<Object, Integer, String> {
    private static final String TAG = "PhotoUploadTask";
    String imgname;
    String img_path;
    Bitmap bitmap;
    String imageName;
    Activity activity;
    String img;
    String type;
    int cardphototype = -1;
    private Context context;
    private String url;
    private String cardtype;
    private List<File> files;
    private CordovaWebView webView;
    private CustomProgress dialog = null;
    private String jsName;
    String applicationNumber = "";
    String documentNo = "";
    String fileId = "";
    /**
     * Carries the takephotos reply from the background thread to the final UI callback. The
     * multipart branch never sets it, and every exception resets it to null, which suppresses that
     * callback.
     */
    String results = null;
    /**
     * Collects the fileId of a successful multipart upload, and doInBackground returns its
     * toString. The add runs in a runnable posted with runOnUiThread, so it is not ordered before
     * that return.
     */
    private List<String> lists;

    /**
     * Constructor for the takephotos path: cardtype becomes the emp_no form field and jsName the
     * type field. applicationNumber and documentNo keep their empty defaults.
     */
    public PhotoUploadTask(Context mContext, CaeraActivity mActivity, String
            mUrl, Bitmap mbitmap, String cardtype,
                         CordovaWebView mwebView, String jsName, int
                                 cardphototype, List<File> files, String type, String imageName) {
        super();
        this.imageName = imageName;
        this.type = type;
        this.jsName = jsName;
        this.url = mUrl;
        this.context = mContext;
        this.webView = mwebView;
        this.activity = mActivity;
        this.bitmap = mbitmap;
        this.cardtype = cardtype;
        this.cardphototype = cardphototype;
        this.files = files;
    }

    /**
     * Constructor with no Activity, so activity stays null and every finish() call is skipped.
     * context must still be an Activity, because each script callback is posted through a cast to
     * Activity.
     */
    public PhotoUploadTask(Context context, String url, List<File>
            files, String applicationNumber, String documentNo,
                         String type, Bitmap bitmap, String imageName) {
        super();
        this.imageName = imageName;
        this.bitmap = bitmap;
        this.type = type;
        this.url = url;
        this.files = files;
        this.context = context;
        this.applicationNumber = applicationNumber;
        this.documentNo = documentNo;
    }

    /**
     * Stores webView, but the callbacks reach the WebView through appUidUtils.getwebview(), not
     * through this field.
     */
    public PhotoUploadTask(Context context, String url, List<File>
            files, CordovaWebView webView, String img_path, String
                                 applicationNumber, String documentNo,
                         String type, Bitmap bitmap, Activity activity, String
                                 imageName) {
        super();
        this.imageName = imageName;
        this.activity = activity;
        this.bitmap = bitmap;
        this.type = type;
        this.url = url;
        this.files = files;
        this.context = context;
        this.webView = webView;
        this.img_path = img_path;
        this.applicationNumber = applicationNumber;
        this.documentNo = documentNo;
    }

    @Override
    protected void onPreExecute() {
        dialog = CustomProgress.show(context, "正在上传...", false, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(Object... arg0) {
        // Recreated on each run, so the returned string holds only ids from this upload.
        lists = new ArrayList<String>();
        HttpClient httpClient = HttpUtil.getHttpClient();
        HttpPost httpPost = new HttpPost(url);
        // The application object must be an AppUidUtils. This cast sits outside the try block, so
        // if it fails none of the catch handlers run.
        AppUidUtils appUidUtils = (AppUidUtils) context.getApplicationContext();
        Log.i(TAG, "fucName:" + appUidUtils.getFucName());
        try {
            if ("takephotos".equals(type)) {
                results = String.valueOf(System.currentTimeMillis());
                AppUidUtils apputils = (AppUidUtils) context
                        .getApplicationContext();
                // Kept in a field because the UI runnables read it later and echo it back to the
                // page as base64Img.
                img = FileOperationUtil.bitmapToBase64(bitmap);
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("emp_no", cardtype));
                parameters.add(new BasicNameValuePair("type", jsName));
                parameters.add(new BasicNameValuePair("uploadFileName",
                        imageName + ".webp"));
                parameters.add(new BasicNameValuePair("img", img));
                httpPost.setEntity(new UrlEncodedFormEntity(parameters,
                        "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                // The reply is read whatever the HTTP status is, and the underscore test below
                // decides success.
                results = EntityUtils.toString(response.getEntity());
            } else if ("uploadPhoto".equals(type) || "uploadImageFileseri".equals(type)) {
                // Only the first file is sent. An empty list throws IndexOutOfBoundsException,
                // which the generic catch turns into a "false" callback.
                FileBody file = new FileBody(files.get(0));
                img = FileUtils.fileToBase64(file.getFile());
                JSONArray args = new JSONArray();
                args.put(0, applicationNumber);
                args.put(1, documentNo);
                args.put(2, imageName);
                // These StringBody locals shadow the String fields of the same names for the rest
                // of this branch.
                StringBody applicationNumber = new StringBody(args.optString(0));
                StringBody documentNo = new StringBody(args.optString(1));
                StringBody uploadFileName = new StringBody(args.getString(2));
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                reqEntity.addPart("applicationNumber", applicationNumber);
                reqEntity.addPart("documentNo", documentNo);
                reqEntity.addPart("uploadFileName", uploadFileName);
                reqEntity.addPart("file", file);
                httpPost.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(httpPost);
                // Only status 200 counts as success. A null response or any other status goes to
                // the else branch.
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    final String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(result);
                                // fileId is stored in a field, so the "false" callback in the
                                // catch below may already carry it if only filePath was missing. A
                                // reply without fileId or filePath throws JSONException and takes
                                // that catch.
                                fileId = json.getString("fileId");
                                lists.add(fileId);
                                Log.i(TAG, "sign:" + result + "");
                                AppUidUtils appUidUtils = (AppUidUtils) context
                                        .getApplicationContext();
                                Log.i(TAG, "filePath:" + json.getString("filePath"));
                                // With fucName "onUp", the page runs javascript:onUp({...}) with
                                // flag "true" and the server's filePath and fileId. The JSON
                                // object's text is placed directly into the script.
                                appUidUtils.getwebview().loadUrl(
                                        "javascript:" + appUidUtils.getFucName()
                                                + "(" + pj(img, "true", json.getString("filePath"), fileId)
                                                + ")");
                            } catch (Exception e) {
                                // This failure path does the cleanup itself on the UI thread: it
                                // saves imageName and type, finishes the activity, recycles the
                                // bitmap, dismisses the dialog, and then reports "false".
                                // onPostExecute may repeat the cleanup.
                                PreferenceUtils.putString(context, "imageName", imageName);
                                PreferenceUtils.putString(context, "type", type);
                                if (activity != null) {
                                    activity.finish();
                                }
                                if (bitmap != null) {
                                    bitmap.recycle();
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                AppUidUtils appUidUtils = (AppUidUtils) context
                                        .getApplicationContext();
                                appUidUtils.getwebview().loadUrl(
                                        "javascript:" + appUidUtils.getFucName()
                                                + "(" + pj(img, "false", "", fileId)
                                                + ")");
                                e.printStackTrace();
                            }

                        }
                    });

                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUidUtils appUidUtils = (AppUidUtils) context
                                    .getApplicationContext();
                            appUidUtils.getwebview().loadUrl(
                                    "javascript:" + appUidUtils.getFucName()
                                            + "(" + pj(img, "false", "", fileId)
                                            + ")");
                            PreferenceUtils.putString(context, "imageName", imageName);
                            PreferenceUtils.putString(context, "type", type);
                        }
                    });

                }

            }

        } catch (ClientProtocolException e) {
            // 失败已在此回调，下面不再按结果回调
            results = null;
            // imageName and type are saved to preferences on every failure path, so they stay
            // readable after the activity is finished.
            PreferenceUtils.putString(context, "imageName", imageName);
            PreferenceUtils.putString(context, "type", type);
            if (activity != null) {
                activity.finish();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUidUtils appUidUtils = (AppUidUtils) context
                            .getApplicationContext();
                    appUidUtils.getwebview().loadUrl(
                            "javascript:" + appUidUtils.getFucName()
                                    + "(" + pj(img, "false", "", fileId)
                                    + ")");
                }
            });
            e.printStackTrace();
        } catch (Exception e) {
            results = null;
            PreferenceUtils.putString(context, "imageName", imageName);
            PreferenceUtils.putString(context, "type", type);
            if (activity != null) {
                activity.finish();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUidUtils appUidUtils = (AppUidUtils) context
                            .getApplicationContext();
                    appUidUtils.getwebview().loadUrl(
                            "javascript:" + appUidUtils.getFucName()
                                    + "(" + pj(img, "false", "", fileId)
                                    + ")");
                }
            });
            e.printStackTrace();
        }
        // Reached with a value only on the takephotos path when the post returned without
        // throwing.
        if (results != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reply containing an underscore counts as success and is passed whole as
                    // filePath. For example, "a_b.webp" splits into two parts and reports "true",
                    // while "error" gives one part and reports "false". fileId stays "" here
                    // because this path never parses it.
                    if (results.split("_").length > 1) {
                        AppUidUtils appUidUtils = (AppUidUtils) context
                                .getApplicationContext();
                        appUidUtils.getwebview().loadUrl(
                                "javascript:" + appUidUtils.getFucName()
                                        + "(" + pj(img, "true", results, fileId)
                                        + ")");
                    } else {
                        PreferenceUtils.putString(context, "imageName", imageName);
                        PreferenceUtils.putString(context, "type", type);
                        // imgname keeps the unsplit failure reply.
                        imgname = results;
                        AppUidUtils appUidUtils = (AppUidUtils) context
                                .getApplicationContext();
                        appUidUtils.getwebview().loadUrl(
                                "javascript:" + appUidUtils.getFucName()
                                        + "(" + pj(img, "false", "", fileId)
                                        + ")");
                    }

                }
            });

        }
        // Returns, for example, "[]", or "[123]" if the UI runnable has already added id 123.
        return lists.toString();
    }


    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground returns. The runnables posted earlier with
        // runOnUiThread were queued on the main looper before it, so they run first. Recycling,
        // dismissing and finishing may already have happened in a failure path.
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Builds the single argument passed to the page's function. flag is the string "true" or
     * "false", not a boolean, for example
     * {"flag":"false","base64Img":...,"filePath":"","fileId":""}. org.json's put drops the key
     * when the value is null, so a null img leaves base64Img out.
     */
    private JSONObject pj(String img, String falg, String path, String fileId) {
        JSONObject json = new JSONObject();
        try {
            json.put("flag", falg);
            json.put("base64Img", img);
            json.put("filePath", path);
            json.put("fileId", fileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


}
