/*
 * Takes one photo through the camera app, asking for the front lens, then normalises it, uploads
 * it, and reports the outcome to a JavaScript callback in the app-wide Cordova web view. onCreate
 * reads the callback name from AppUidUtils, the upload URL from properties and a JSON array of
 * form fields from the caphotoArgs extra. It then picks a timestamped .webp path and starts the
 * capture. onActivityResult rotates and rescales the picture, rewrites it as WebP at that path and
 * calls upload. The callback gets 1 on success, 0 on failure, 4 on cancel.
 */
package com.velsaza.nydzy_m.caera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.BitmapUtil;
import com.velsaza.nydzy_m.util.PropUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import okhttp3.Request;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class CACaeraActivity extends Activity {
    /**
     * Request code for the capture; only results carrying it together with RESULT_OK are
     * processed.
     */
    private static final int CA_TAKEPHOTO = 5;
    private Uri imgUri;
    private String imgDir;
    private String imgName;
    private String imgPath;
    private Properties properties;
    private File imgFile;
    private String OCR_UPLOADURL;
    private static final String TAG = "CACaeraActivity";
    private JSONArray array;
    private CordovaWebView webView;
    private String fucName;
    private String caphotoArgs;
    private Bitmap photo;
    /**
     * Size value handed to BitmapUtil.getimage when the captured photo is decoded.
     */
    private static final int  ZOOM_KB = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any failure during setup is caught at the end of onCreate, which closes the activity
            // without starting the camera and without calling the JavaScript callback.
            AppUidUtils appUidUtils = (AppUidUtils) getApplicationContext();
            webView = appUidUtils.getwebview();
            fucName = appUidUtils.getFucName();
            properties = PropUtils.getProperties(CACaeraActivity.this);
            OCR_UPLOADURL = (String)properties.get("OCR_UPLOADURL");
            caphotoArgs = getIntent().getStringExtra("caphotoArgs");
            if (!TextUtils.isEmpty(caphotoArgs)){
                // A malformed caphotoArgs leaves array null; upload then fails inside its try
                // block and reports 0.
                try {
                    array = new JSONArray(caphotoArgs);
                    Log.i(TAG, "CA传参"+array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The millisecond timestamp gives each capture its own file name, which is reused as
            // the multipart part name and the filename field.
            imgName = String.valueOf(System.currentTimeMillis());
            // Without mounted external storage, the photo goes to app-private storage instead.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                imgDir = MyConstant.saveDirNotClean;
            } else {
                imgDir = getFilesDir().toString();
            }
            File imgDirFile = new File(imgDir);
            if (!imgDirFile.exists()) {
                imgDirFile.mkdirs();
            }
            imgPath = imgDir + File.separator + imgName + ".webp";
            imgFile = new File(imgPath);
            //适配安卓7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgUri = FileProvider.getUriForFile(CACaeraActivity.this, "com.velsaza.nydzy_m.fileprovider", imgFile);
            }else {
                imgUri = Uri.fromFile(imgFile);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            // These extras are informal hints for the front camera; a camera app that does not
            // read them opens its default lens.
            intent.putExtra("android.intent.extras.CAMERA_FACING",1); // 调用前置摄像头
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA",true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1); // Android 5.1及以上适配前置摄像头
            } else {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }
            intent.putExtra("autofocus", true); // 自动对焦
            intent.putExtra("fullScreen", false);
            intent.putExtra("showActionIcons", false);
            startActivityForResult(intent, CA_TAKEPHOTO);
        }catch (Exception e){
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancellation is reported as 4 whatever the request code, and control then falls through
        // to finish below.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(CACaeraActivity.this,"用户取消拍照",Toast.LENGTH_SHORT).show();
            CACaeraActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + fucName + "(" + 4 + ")");
                }
            });
        }
        if (requestCode == CA_TAKEPHOTO && resultCode == RESULT_OK) {
            // A bitmap from an earlier result is released before a new one is decoded.
            if (photo != null) {
                photo.recycle();
            }
            try {
                // A non-zero EXIF angle such as 90 is applied to the decoded bitmap with a
                // rotation matrix; an angle of 0 leaves the decoded image as it is.
                int angle = BitmapUtil.getExifOrientation(imgPath);
                if (angle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);
                    photo = BitmapUtil.getimage(imgPath,ZOOM_KB);
                    photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                } else {
                    photo = BitmapUtil.getimage(imgPath,ZOOM_KB);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Overwrites imgPath itself, since imgDir plus imgName.webp is the same path
                // onCreate built.
                BitmapUtil.saveFile(photo, imgName + ".webp", imgDir, "webp");
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // The magick library then reads that file back and writes it again in WebP format
                // at the same path; its errors are only logged, leaving whatever saveFile wrote.
                ImageInfo info = new ImageInfo(imgPath);
                MagickImage image = new MagickImage(info);
                image.setFileName(imgPath);
                image.setMagick("webp"); //转为webp格式
                image.writeImage(info);
                if (image!= null) {
                    image.destroyImages();
                }
            }catch (MagickException es){
                es.printStackTrace();
            }
            // upload is asynchronous, so finish below runs before the server answers; the
            // callbacks reach the web view through the reference taken from the application
            // object.
            upload();
        }
        finish();
        System.gc();
    }

    /**
     * 上传后台
     */
    private void upload() {
        List<File> files = new ArrayList<>();
        // When no file exists at imgPath, the callback gets 0 and nothing is sent.
        if (!imgFile.exists()){
            webView.loadUrl("javascript:" + fucName + "(" + 0 + ")");
            return;
        }
            files.add(imgFile);
        List<String> names = new ArrayList<>();
        names.add(imgName+".webp");
        final JSONArray imageMes = new JSONArray();
        try {
            // Index 6 selects the file_type code: the role text tested below maps to 1_19050. Any
            // other value, including a missing index (optString gives an empty string), maps to
            // 2_19050.
            String file_type = array.optString(6);
            if (("投保人").equals(file_type)){
                file_type = "1_19050";
            }else {
                file_type = "2_19050";
            }
            JSONObject imgInfo = new JSONObject();
            imgInfo.put("filename", imgName);
            imgInfo.put("isFront", "true");
            imgInfo.put("file_type", file_type);
            // imageMes is a one-entry JSON array describing the single file, sent as a string
            // parameter.
            imageMes.put(0, imgInfo);
            HashMap<String, String> mapParams = new HashMap<>();
            // Indexes 0 to 5 of caphotoArgs map in order to these form fields; missing indexes
            // become empty strings.
            mapParams.put("documentNo", array.optString(0));
            mapParams.put("applicationNumber", array.optString(1));
            mapParams.put("serialNumber", array.optString(2));
            mapParams.put("empNo", array.optString(3));
            mapParams.put("ChannelName", array.optString(4));
            mapParams.put("company_no", array.optString(5));
            mapParams.put("imageMes", imageMes.toString());

            OkHttpUtils.post()
                    .url(OCR_UPLOADURL)
                    .params(mapParams)
                    .addFile("files", names, files)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // Network or server errors report 0 to the callback.
                            e.printStackTrace();
                            try{
                                CACaeraActivity.this.webView.loadUrl("javascript:" + fucName + "(" + 0 + ")");
                            }catch (Exception es){
                                es.printStackTrace();
                                CACaeraActivity.this.webView.loadUrl("javascript:" + fucName + "(" + 0 + ")");
                            }
                            Log.e(TAG, "------------------onError------------------");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                // The body is read as a flat bracketed list: brackets are stripped
                                // and the text is split on commas, with the first piece taken as
                                // the message and the second as the state. For [saved,true] the
                                // pieces are saved and true, so the callback gets 1. Any other
                                // state gives 0, and a body with no comma throws on strs[1] and is
                                // reported as 0 by the catch.
                                String res = response.replaceAll("\\[", "");
                                res = res.replaceAll("\\]", "");
                                String[] strs = res.split(",");
                                if (strs != null && strs.length > 0) {
                                    String mesInfo = strs[0];
                                    String stateInfo = strs[1];
                                    if ("true".equals(stateInfo)) {
                                        CACaeraActivity.this.webView.loadUrl("javascript:" + fucName + "(" + 1 + ")");
                                    } else {
                                        CACaeraActivity.this.webView.loadUrl("javascript:" + fucName + "(" + 0 + ")");
                                    }
                                    Log.i(TAG, "状态：" + stateInfo + "---------响应的数据--------" + mesInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CACaeraActivity.this.webView.loadUrl("javascript:" + fucName + "(" + 0 + ")");//失败
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            webView.loadUrl("javascript:" + fucName + "(" + 0 + ")");
        }
    }

}
