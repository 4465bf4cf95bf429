/*
 * Records a short video with the system camera app, uploads it as base64 and passes the server
 * reply to a page's JavaScript callback. Callers use start, which passes the randomNumToken and
 * empNo extras that onCreate reads into the request body. onCreate opens the recorder at once.
 * onActivityResult uploads if a URI came back and otherwise closes. submitUploadFile wraps the
 * parameters as JSON inside a form post. Both upload outcomes end in jsLoad, which calls the page,
 * deletes the video file, dismisses the dialog and closes the activity.
 */
package com.velsaza.nydzy_m.caera;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.dialog.LodingDialog;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.FileUtils;
import com.velsaza.nydzy_m.util.PropUtils;
import com.velsaza.nydzy_m.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class VideoActivity extends AppCompatActivity {
    private static final String RANDOM_NUM_TOKEN = "randomNumToken";
    private static final String EMP_NO = "empNo";
    public static final int REQUEST_VIDEO_CAPTURE = 13;
    public static final String FILE_CONTENT_FILEPROVIDER = "com.velsaza.nydzy_m.fileprovider";
    private String randomNumToken;
    private String empNo;
    /**
     * Set in toVideo, read for the upload and deleted in jsLoad, so it must hold the recorded
     * file's path throughout.
     */
    private String video_path = "";
    private Dialog loadingDialog;



    public static void start(Context context,String randomNumToken,String empNo) {
        Intent starter = new Intent(context, VideoActivity.class);
        starter.putExtra(RANDOM_NUM_TOKEN,randomNumToken);
        starter.putExtra(EMP_NO,empNo);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        randomNumToken = getIntent().getStringExtra(RANDOM_NUM_TOKEN);
        empNo = getIntent().getStringExtra(EMP_NO);

        toVideo();
    }

    private void toVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        video_path = FileUtils.createMediaFilePath("VID","VID",".mp4");
        File file = new File(video_path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this,FILE_CONTENT_FILEPROVIDER, file);
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        }else {
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        // 20 * 1024 * 1024 = 20,971,520 bytes maximum; the duration limit is in seconds and
        // quality 1 requests high quality.
        takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,(20 * 1024 * 1024L));
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);//视频时长限制
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
        startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success is judged by a returned data URI, not by resultCode; every other case closes
        // without calling the page.
        if (requestCode == REQUEST_VIDEO_CAPTURE && data != null && data.getData() != null) {
            submitUploadFile();
        }else {
            finish();
        }
    }

    private void submitUploadFile() {
        loadingDialog = LodingDialog.createLoadingDialog(this);
        loadingDialog.show();
        // The Handler posts to the main thread, so after 500 ms the file encoding below also runs
        // there, with the dialog already showing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String url = PropUtils.getProperties(VideoActivity.this).get("SUBMIT_UPLOAD_FILE").toString();
                String videofile = FileUtils.fileToBase64(new File(video_path)).replaceAll("\n", "");

                Map<String, String> parmMap = new HashMap<String, String>();
                Map<String, String> postMap = new HashMap<String, String>();

                parmMap.put("operationType","1");
                parmMap.put("contNo","");
                parmMap.put("imageFileType","1103");
                parmMap.put("return_image","1");
                parmMap.put("videoFile",videofile);
                parmMap.put("randomNumToken",randomNumToken);
                parmMap.put("empNo",empNo);
                parmMap.put("url_no",empNo);

                Gson gson = new Gson();
                // The request is wrapped twice: the parameter map becomes one JSON string sent as
                // the requestBodyJson form field next to transCode.
                String requestBodyJson = gson.toJson(parmMap);
                postMap.put("transCode","30007");
                postMap.put("requestBodyJson",requestBodyJson);
                OkHttpUtils.post().url(url).params(postMap).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.showToast(VideoActivity.this,"上传失败");
                        // Passed already quoted so the page function receives a JS string literal.
                        jsLoad("\"上传失败\"");
                    }
                    @Override
                    public void onResponse(String response) {
                        jsLoad(toJsArgument(response));
                    }
                });
            }
        }, 500);
    }

    /**
     * Parseable JSON is re-serialized so it lands in the call as an object or array literal;
     * otherwise the raw text is quoted through Gson, and a null response becomes null.
     */
    private static String toJsArgument(String response) {
        Gson gson = new Gson();
        if (response != null) {
            try {
                JsonElement element = new JsonParser().parse(response);
                if (element != null && !element.isJsonNull()) {
                    return gson.toJson(element);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return gson.toJson(response);
    }

    /**
     * Runs on the UI thread because the web view and dialog must be touched there; dismissing
     * needs the dialog created in submitUploadFile.
     */
    private void jsLoad(String result) {
        AppUidUtils application = (AppUidUtils) getApplicationContext();
        final String fucName = "javascript:" + application.getFucName() + "( "+ result + " )";
        final AppUidUtils finalApplication = application;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finalApplication.getwebview().loadUrl(fucName);
                FileUtils.deleteFileWithPath(video_path);
                loadingDialog.dismiss();
                finish();
            }
        });
    }


}
