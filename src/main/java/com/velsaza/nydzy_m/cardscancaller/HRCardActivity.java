/*
 * Captures or picks a photo of an identity card, saves a compressed WebP copy under a per-record
 * directory, runs the card recognizer on it and reports the outcome to a JavaScript function in
 * the shared Cordova web view. onCreate reads the web view and callback name from the application
 * object, builds the target path and URI, then getPhoto launches the camera or the gallery.
 * onActivityResult processes the returned image on a worker thread, starts doRecogWork on the UI
 * thread and finishes the activity. doRecogWork initialises the recognizer in an AsyncTask; a
 * recognised card goes through showIDCardResult, while each failure sends an object whose Name is
 * "false".
 */
package com.velsaza.nydzy_m.cardscancaller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.BitmapUtil;
import com.velsaza.nydzy_m.util.FileOperationUtil;
import com.velsaza.nydzy_m.util.dialog.CustomProgress;
import com.pelrofen.hrrecog.sdk.CardEntity;
import com.pelrofen.hrrecog.sdk.HRCardSDK;
import com.pelrofen.hrrecog.sdk.IRecogStatusListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class HRCardActivity extends Activity {
    private static final String TAG = "HRCardActivity";
    private static final String APP_KEY = "YOUR_HRCARD_APP_KEY";

    /**
     * Working bitmap for the current result; it is loaded from the URI, saved, then reloaded and
     * possibly rotated from the saved file.
     */
    private Bitmap photo;
    /**
     * Taken from the application object; every reply is delivered by loading a javascript: URL
     * into it.
     */
    private CordovaWebView webView;
    private String rootDir;
    private String imgDir;
    /**
     * Full path imgDir/imgName; the camera writes here through imgUri, and the worker thread
     * rewrites the same file.
     */
    private String imgPath;
    /**
     * A millisecond timestamp plus .webp, such as 12345.webp, which separates successive scans
     * saved under one fileID; replies send it as 12345, without the extension.
     */
    private String imgName;
    private File imgFile;
    private Uri imgUri;
    private HRCardSDK mHRCardSDK;
    private String fucName;//javascript回传的方法名称
    private String file_type;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int REQUEST_CODE_CAERA = 6;
    private static final int REQUEST_CODE_PICK_IMAGE = 7;
    /**
     * Compression parameter passed to every BitmapUtil load here, so the saved, recognised and
     * Base64 images share the same scaling.
     */
    private static final int ZOOM_KB = 200;//压缩参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The application context must be an AppUidUtils carrying the web view and callback
            // name; a failed cast lands in the catch below and finishes the activity.
            AppUidUtils appUid = (AppUidUtils) getApplicationContext();
            webView = appUid.getwebview();
            fucName = appUid.getFucName();
            mHRCardSDK = new HRCardSDK();
            // fileID names a subdirectory of rootDir, so the images for one record are kept
            // together.
            final String fileID = getIntent().getStringExtra("fileID");
            final String selectType = getIntent().getStringExtra("selectType");
            if (selectType == null) {
                finish();
            }
            file_type = getIntent().getStringExtra("file_type");
            imgName = System.currentTimeMillis() + ".webp";
            // The shared external save directory is used only while external storage is mounted;
            // otherwise images go to app-private storage.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootDir = MyConstant.saveDirNotClean + "/CardScan";
            } else {
                rootDir = getFilesDir().toString() + "/CardScan";
            }
            imgDir = rootDir + File.separator + fileID;
            File dirFile = new File(imgDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            imgPath = imgDir + File.separator + imgName;
            imgFile = new File(imgPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果手机sdk版本大于等于24，则使用FileProvider生成Uri
                imgUri = FileProvider.getUriForFile(this, "com.velsaza.nydzy_m.fileprovider", imgFile);
            } else {
                imgUri = Uri.fromFile(imgFile);
            }
            //选择拍照来源
            getPhoto(selectType);
        } catch (Exception e) {
            // Any setup failure ends the activity without calling back to JavaScript.
            e.printStackTrace();
            finish();
        }

    }

    //拍照或选图返回
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancellation only shows a toast; the final else branch then finishes the activity.
        if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(this, "用户取消拍照", Toast.LENGTH_SHORT).show();
        }
        // Only successful camera or gallery results are processed; decoding, saving and conversion
        // run on a worker thread behind a progress dialog so the UI thread stays free.
        if (resultCode == RESULT_OK
                && (requestCode == REQUEST_CODE_CAERA || requestCode == REQUEST_CODE_PICK_IMAGE)) {
            CustomProgress.showThreed(HRCardActivity.this, null, false, null);
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Releases the pixels of any bitmap left from an earlier result before a new
                    // one is loaded.
                    if (photo != null) {
                        photo.recycle();
                    }
                    Uri uri = null;
                    // A camera capture with EXTRA_OUTPUT may return no data; then uri stays null
                    // and processing works on the file the camera wrote at imgPath.
                    if (data != null) {
                        uri = data.getData();
                        final String path = BitmapUtil.getPathFromUri(HRCardActivity.this, uri);
                        //从文件中读取原图进行识别，
                        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                            // Gallery picks are recognised at once from the path resolved from
                            // their URI, not from the copy saved below; doRecogWork is posted to
                            // the UI thread because it creates and executes an AsyncTask.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doRecogWork(path);
                                }
                            });
                        }
                    }
                    //对图片进行处理，压缩或者转换
                    if (photo == null && uri != null) {
                        try {
                            // Loads a compressed bitmap from the picked URI; an IOException leaves
                            // photo null.
                            photo = BitmapUtil.getImageByUri(HRCardActivity.this, uri, ZOOM_KB);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Writes the bitmap to imgDir/imgName; the rotation and WebP steps below read
                    // this file back.
                    BitmapUtil.saveFile(photo, imgName, imgDir, "webp");
                    try {
                        // Reads the EXIF rotation of the saved file; a nonzero value such as 90
                        // rebuilds the bitmap turned by that many degrees, otherwise it is only
                        // reloaded at the compressed size.
                        int w = BitmapUtil.getExifOrientation(imgPath);
                        if (w != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(w);
                            photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
                            // With a 90 or 270 degree matrix the new bitmap has width and height
                            // swapped; the true flag filters the transformed pixels.
                            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(),
                                    matrix,
                                    true);
                        } else {
                            photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
                        }
                    } catch (Exception e) {

                    }
                    //将原图转换为WebP格式
                    try {
                        // Reads and rewrites the file at imgPath in place, so the stored bytes
                        // match the .webp name; for camera images this must finish before
                        // recognition reads the file.
                        ImageInfo imInfo = new ImageInfo(imgPath);
                        MagickImage img = new MagickImage(imInfo);
                        img.setFileName(imgPath);
                        img.setMagick("webp");     //转换成webp格式的图片
                        img.writeImage(imInfo);
                        img.destroyImages();        //销毁图片
                    } catch (MagickException e) {
                        e.printStackTrace();
                    }
                    //拍照的图片处理完成后再识别，识别不会读到正在改写的文件
                    if (requestCode == REQUEST_CODE_CAERA) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doRecogWork(imgPath);
                            }
                        });
                    }
                    // Posted after the recognition task has been posted, so doRecogWork starts
                    // first; the AsyncTask and its listener are not cancelled by finish and still
                    // reply through the web view from the application object.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //主动回收内存
                            finish();
                            System.gc();
                        }
                    });

                }
            });
            mThread.start();
        } else {
            // Cancelled or unrelated results close the activity without any JavaScript callback.
            System.gc();
            finish();
        }
    }

    /**
     * 根据选择的来源，进行相应的照片采集
     *
     * @param selectType 选择类型
     */
    private void getPhoto(String selectType) {
        //走相册
        if ("takephotoxc".equals(selectType)) {
            // The gallery picker returns the chosen image as a URI in the result intent; any
            // selectType other than takephotoxc or takephotos launches nothing.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
        //走拍照
        else if ("takephotos".equals(selectType)) {
            Intent inten = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size image to imgUri, which points at imgPath.
            inten.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            startActivityForResult(inten, REQUEST_CODE_CAERA);
        }
    }

    /**
     * 调用识别方法
     */
    private void doRecogWork(final String imgPath) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... params) {

                // -1000 marks an initialisation that threw, so it falls into the
                // authorisation-failure branch like any nonzero code.
                int result = -1000;
                try {
                    // The recognizer is initialised on every call with the bundled classifier
                    // resource and the app key; only a return of 0 lets recognition proceed.
                    result = mHRCardSDK.initRecognizer((Application) getApplicationContext(),
                            R.raw.hr_classifier, APP_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == 0) {
                    Log.d(TAG, "授权成功");
                    // A recognised card is forwarded to showIDCardResult on the UI thread, because
                    // that method calls the web view.
                    mHRCardSDK.recognizeCard(imgPath, new IRecogStatusListener() {
                        @Override
                        public void onRecognizeStarted() {

                        }

                        @Override
                        public void onRecognizeHRCard(final CardEntity result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showIDCardResult(result, imgPath);
                                }
                            });
                        }

                        @Override
                        public void onRecognizeError(int code) {
                            Log.e(TAG, "识别失败code=" + code);
                            // A recognition error still returns the compressed image as Base64
                            // with its directory and extensionless name, while Name "false" marks
                            // the failure for the JavaScript side.
                            final JSONObject obj = new JSONObject();
                            String b64 = FileOperationUtil.bitmapToBase64(BitmapUtil.getimage(imgPath, ZOOM_KB));
                            try {
                                obj.put("Name", "false");
                                obj.put("ImgPath", imgDir);
                                obj.put("ImgName", imgName.replace(".webp", ""));
                                obj.put("base64Img", b64);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //json回传函数
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
                                }
                            });
                        }
                    });
                } else {
                    Log.d(TAG, "授权失败result=" + result);
                    // Authorisation failure replies with Name "false" only, with no image or path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("Name", "false");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //json回传函数
                            webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    /**
     * 将识别到的数据转成JSON，然后回传给JavaScript方法
     *
     * @param result  识别结果
     * @param imgPath 图片路径
     */
    private void showIDCardResult(CardEntity result, String imgPath) {
        Log.d(TAG, "识别成功");
        try {
            String b64 = FileOperationUtil.bitmapToBase64(BitmapUtil.getimage(imgPath, ZOOM_KB));//获取压缩过的图片，base64格式
            Log.e(TAG, "姓名：" + result.getName());
            // An empty or null name counts as failed recognition and gets the same Name "false"
            // reply as the other failures.
            if (TextUtils.isEmpty(result.getName())) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("Name", "false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
                return;
            }
            Log.i(TAG, "性别：" + result.getSex());
            Log.i(TAG, "民族：" + result.getNation());
            Log.i(TAG, "籍贯：" + result.getNativelace());
            Log.i(TAG, "出生日期：" + result.getBirthday());
            Log.i(TAG, "公民身份证件编号：" + result.getIdnumber());
            // Logs the field, which for a gallery pick is the saved copy rather than the source
            // path passed in.
            Log.i(TAG, "图的绝对路径：" + this.imgPath);
            JSONObject obj = new JSONObject();
            obj.put("ImgPath", imgDir);
            obj.put("ImgName", imgName.replace(".webp", ""));
            obj.put("Name", result.getName());
            obj.put("Sex", result.getSex());
            obj.put("Id", result.getIdnumber());
            // Birthday text in the form yyyy年M月d日 is rewritten as yyyy-MM-dd, padding single-digit
            // months and days with a zero; a parse failure or empty value sends an empty string.
            if (!TextUtils.isEmpty(result.getBirthday())) {
                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
                    java.util.Date d1 = sdf1.parse(result.getBirthday());
                    long dd = d1.getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String Birthday = formatter.format(new java.util.Date(dd));
                    obj.put("Birthday", Birthday);
                } catch (Exception eq) {
                    eq.printStackTrace();
                    obj.put("Birthday", "");
                }
            } else {
                obj.put("Birthday","");
            }
            obj.put("base64Img", b64);

            // The object's JSON text becomes the call argument directly, so the function named by
            // fucName receives an object literal.
            webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
        } catch (Exception e) {
            // Any exception while building the reply, such as a failed image load, falls back to a
            // Name "false" reply posted to the UI thread.
            e.printStackTrace();
            final JSONObject obj = new JSONObject();
            try {
                obj.put("Name", "false");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
