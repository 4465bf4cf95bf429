/*
 * Takes a passport photo with the camera or picks one from the gallery, turns it into a webp file
 * under a per-fileID folder, runs the passport recognizer on it, and reports the fields as JSON to
 * a JavaScript function in a Cordova web view. onCreate reads the web view and callback name from
 * the application object, builds the target path and Uri, then launches the camera or gallery.
 * onActivityResult loads, rotates and rewrites the image on a worker thread, then posts
 * doRecogWork to the UI thread. doRecogWork initialises the recognizer until it succeeds once,
 * recognises in an AsyncTask, and both its success and error callbacks fill the shared obj and
 * call the page function. onPostExecute finishes the activity, and onDestroy releases the
 * recognizer.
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
import com.pelrofen.passportsdk.CardInfo;
import com.pelrofen.icrecog.sdk.CommonUtil;
import com.pelrofen.passportsdk.IRecogStatusListener;
import com.pelrofen.passportsdk.PassportCardSDK;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started with the extras fileID, file_type and selectType. The application context must be an
 * AppUidUtils, because onCreate casts it to read the web view and the callback name.
 */
public class PPCardActivity extends Activity {
    private final static String TAG = "HRCardActivity";
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery pick. Both
     * run the same image processing, but recognition reads a different path for each.
     */
    private final int REQUEST_CAPTURE_PIC = 100;
    private final int REQUEST_CODE_PICK_IMAGE = 101;
    /**
     * Passed as the size argument to every BitmapUtil.getimage and getImageByUri call here.
     */
    private static final int ZOOM_KB = 200;

    /**
     * 识别SDK的AppKey
     * 用于SDK授权认证
     */
    private static final String APP_KEY = "YOUR_APP_KEY"; // 在这里填上自己的AppKey


    /**
     * Current time in milliseconds plus ".webp". It is sent to the page with ".webp" stripped, so
     * "<millis>.webp" is reported as "<millis>".
     */
    private String imgName;
    private String imgDir;
    private Bitmap photo;
    private Uri imgUri;
    /**
     * Built as imgDir + separator + imgName, and used as the camera's output file. doRecogWork
     * later overwrites it with whatever path it recognises.
     */
    private String imgPath;
    private String rootDir;
    private static final int REQUEST_CODE_CAERA = 8;
    private PassportCardSDK mPassportSDK = null;
    /**
     * One JSON object shared by the success and error reports. Each put replaces the value under
     * the same key.
     */
    private JSONObject obj = new JSONObject();
    private String fucName;
    private String file_type;
    /**
     * Results never come back through setResult. They reach the page only by running fucName
     * through this web view.
     */
    private CordovaWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            mPassportSDK = new PassportCardSDK();

            // If the application object is not an AppUidUtils, the cast throws, and the catch
            // below closes the activity.
            AppUidUtils appUidUtils = (AppUidUtils) getApplicationContext();
            webView = appUidUtils.getwebview();
            fucName = appUidUtils.getFucName();

            String fileID = getIntent().getStringExtra("fileID");
            file_type = getIntent().getStringExtra("file_type");
            String selectType = getIntent().getStringExtra("selectType");
            // finish() only schedules the close, so onCreate keeps going. useCamare then matches
            // no branch for null and launches nothing.
            if (selectType == null)
                finish();

            //保存图片路径
            this.imgName = String.valueOf(System.currentTimeMillis()) + ".webp";
            // The image ends up in <root>/CardScan/<fileID>, where root is MyConstant's folder
            // when external storage is mounted and the app's files dir otherwise. A null fileID
            // concatenates to a folder literally named "null".
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //判断是否插入SD卡
                this.rootDir = MyConstant.saveDirNotClean + "/CardScan";
            } else {
                this.rootDir = getFilesDir().toString() + "/CardScan";
            }
            this.imgDir = rootDir + File.separator + fileID;

            File dirfile = new File(this.imgDir);
            if (!dirfile.exists()) {
                // mkdirs also creates any missing parent folders, such as CardScan on first use.
                dirfile.mkdirs();
            }

            this.imgPath = this.imgDir + File.separator + this.imgName;

            // 将保存图片的路径转换为Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgUri = FileProvider.getUriForFile(this, "com.velsaza.nydzy_m.fileprovider", new File(this.imgPath));
            } else {
                this.imgUri = Uri.fromFile(new File(this.imgPath));
            }

            useCamare(selectType);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            System.gc();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling either the camera or the picker shows a "user cancelled" toast and closes the
        // activity.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(PPCardActivity.this, "用户取消拍照", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Other result or request codes fall to the else branch, which closes the activity.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CAPTURE_PIC || requestCode == REQUEST_CODE_PICK_IMAGE)) {
            // The progress dialog stays up until the last runnable posted by the worker thread
            // closes it.
            CustomProgress.showThreed(PPCardActivity.this, null, false, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (photo != null)
                        photo.recycle();
                    // For a gallery pick, data carries the chosen image's Uri. For the camera, the
                    // image is written to imgUri, so uri may be null and photo stays as it was.
                    Uri uri = null;
                    if (data != null) {
                        uri = data.getData();
                    }
                    if (photo == null) {
                        try {
                            if (uri != null)
                                photo = BitmapUtil.getImageByUri(PPCardActivity.this, uri, ZOOM_KB);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reads the EXIF rotation of the file at imgPath. For a non-zero angle the
                    // bitmap is reloaded from that file and rotated, so 90 turns a 300x400 bitmap
                    // into 400x300.
                    int angle = BitmapUtil.getExifOrientation(imgPath);
                    if (angle == 0) {
                        // 相册选图时 imgPath 还没有文件，保留从 Uri 读到的图片
                        if (new File(imgPath).exists()) {
                            photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
                        }
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(angle);
                        photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
                        // 创建新的图片
                        photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
                                photo.getHeight(), matrix, true);
                    }

                    //保存webp格式的照片
                    BitmapUtil.saveFile(photo, imgName, imgDir, "webp");
                    // After the bitmap is saved, the magick library reads the file at imgPath and
                    // writes it back as webp. A MagickException is only logged, which leaves the
                    // file that saveFile wrote.
                    ImageInfo info = null;
                    try {
                        info = new ImageInfo(imgPath);
                        MagickImage image = new MagickImage(info);
                        image.setFileName(imgPath);
                        image.setMagick("webp");
                        image.writeImage(info);
                        image.destroyImages();
                    } catch (MagickException e) {
                        e.printStackTrace();
                    }
                    // 图片处理完成后再识别：识别不会读到正在改写的文件，也不会在处理中改动 imgPath
                    // The camera writes straight to imgUri, so recognition reads the file at
                    // imgPath rather than anything in the returned Intent.
                    if (requestCode == REQUEST_CAPTURE_PIC) {
                        // AsyncTask.execute must be called on the UI thread, so the recognition
                        // task is started through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doRecogWork(imgPath);
                            }
                        });
                    }
                    if (data != null) {
                        // For a gallery pick, recognition runs on the original picked file
                        // resolved from the Uri, not on the webp copy at imgPath.
                        String path = BitmapUtil.getPathFromUri(PPCardActivity.this, uri);

                        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doRecogWork(path);
                                }
                            });
                        }
                    }
                    // Runnables posted from this thread run in order, so the dialog closes only
                    // after any recognition task has been started.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomProgress.closeThreed();
                            System.gc();
                            // The activity closes when recognition ends (onPostExecute), so
                            // onDestroy never releases the recognizer mid-recognition. The result
                            // reaches the page through webView, not through this activity.
                        }
                    });
                }
            }).start();
        } else {
            System.gc();
            finish();
        }
    }


    /**
     * 根据选择方式从相册选图或拍照
     */
    public void useCamare(String selectType) {
        // "takephotoxc" opens the gallery and "takephotos" opens the camera. Any other value
        // starts nothing, and the activity stays open.
        if ("takephotoxc".equals(selectType)) {
            selectPicture();
        } else if ("takephotos".equals(selectType)) {
            startCapture();
        }
    }


    private void startCapture() {
        // EXTRA_OUTPUT tells the camera app to write the full image to imgUri instead of returning
        // a thumbnail.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, REQUEST_CAPTURE_PIC);
    }

    private void selectPicture() {
        Intent intent = new Intent("android.intent.action.PICK",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Set only after initRecognizer returns 0. After a failure it stays false, so the next
     * doRecogWork tries to initialise again.
     */
    private boolean hasInitSuccess = false;

    /**
     * 进行识别
     *
     * @param imgPath 传入的图像路径
     */
    private void doRecogWork(String imgPath) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // A one-element array lets the anonymous listener write a value the task can
                // return. Only an init failure makes the returned value non-zero; recognition
                // leaves it at 0.
                final int[] results = new int[1];
                if (!hasInitSuccess) {//如果没有初始化,
                    //初始化并授权
                    int code = mPassportSDK.initRecognizer((Application) getApplicationContext(), R.raw.pp_classifier, APP_KEY);
                    Log.d(TAG, "code=" + code);
                    if (code == 0) {
                        hasInitSuccess = true;
                    } else {
                        // 授权失败
                        results[0] = code;
                        // Returning the init code skips recognition, and onPostExecute takes its
                        // error branch with that code.
                        return (Integer) code;
                    }
                }
                if (hasInitSuccess) {
                    //使用图像文件进行识别
                    PPCardActivity.this.imgPath = imgPath;
                    // Both callbacks do their web view and JSON work inside runOnUiThread, because
                    // loadUrl has to run on the UI thread.
                    mPassportSDK.recognizeCard(imgPath, new IRecogStatusListener() {
                        @Override
                        public void onRecognizeStarted() {
                            //识别开始的回调,可在此回调中显示等待动画.
                        }

                        @Override
                        public void onRecognizeSuccess(final CardInfo result) {
                            //显示识别结果
                            Log.d(TAG, "正面识别成功");
                            results[0] = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showIDCardResult(result, imgPath);
                                }
                            });
                        }

                        @Override
                        public void onRecognizeError(final int errorid) {
                            // The error id is turned into a readable message, but only for the
                            // log.
                            String errMsg = CommonUtil.commentMsgRecg(errorid);
                            Log.d(TAG, "Recognize Failed" + errorid + "," + errMsg);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // On failure the page still gets the image folder, the
                                        // name without extension and the image as base64, with a
                                        // placeholder Name meaning "parse error".
                                        obj.put("Name", "解析有误");
                                        obj.put("ImgPath", imgDir);
                                        obj.put("ImgName", imgName.replace(".webp", ""));
                                        String base64 = FileOperationUtil.bitmapToBase64(BitmapUtil.getimage(imgPath, ZOOM_KB));
                                        obj.put("base64Img", base64);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Builds a javascript: URL that calls the page function with
                                    // obj as a literal. With fucName "onScan" it runs
                                    // onScan({"Name":...}).
                                    webView.loadUrl("javascript:" + fucName + "(" + String.valueOf(obj) + ")");
                                }
                            });
                        }
                    });

                }

                return results[0];
            }

            @Override
            protected void onPostExecute(Integer result) {
                // A zero result only logs. Any other value shows the error code with the package
                // signature and key log, then a hint about where the init error log is stored.
                if (result == 0) {
                    Log.d(TAG, "Recognize Success" + result);
                } else {
                    Log.d(TAG, "授权失败-->" + result);
                    Toast.makeText(PPCardActivity.this, "Error:" + result + "\nMsg:" + CommonUtil.getPkgSigKeyLog(PPCardActivity.this, APP_KEY), Toast.LENGTH_LONG).show();
                    Toast.makeText(PPCardActivity.this, "初始化过程中如果报错，报错日志会自动存储在/sdcard/PelrofenLog/PelrofenLog.txt文件中，" +
                            "请前往拷贝发送给合合信息技术支持分析解决问题，谢谢", Toast.LENGTH_LONG).show();
                }
                // Closes the activity once the task returns, on both branches.
                finish();
            }

            // Fills obj from the card fields and sends it to the page. Birthday and Validity are
            // first stored raw, then replaced by their normalised form below.
            private void showIDCardResult(CardInfo result, String imgPath) {
                try {
                    obj.put("Name", result.getName());
                    obj.put("Sex", result.getSex());
                    String base64 = FileOperationUtil.bitmapToBase64(BitmapUtil.getimage(imgPath, ZOOM_KB));
                    obj.put("ImgName", imgName.replace(".webp", ""));
                    obj.put("ImgPath", imgDir);
                    obj.put("nation", result.getNationality());              //国籍
                    obj.put("Id", result.getNumber());                      //护照id
                    obj.put("Validity", result.getValidity());
                    obj.put("Birthday", result.getBirthday());
                    obj.put("base64Img", base64);
                    // Birthday is parsed as year, English month abbreviation and day, so "2001 Jan
                    // 05" becomes "2001-01-05". A blank or unparsable value is sent as "".
                    if (!TextUtils.isEmpty(result.getBirthday())) {
                        try {
                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                    "yyyy MMM dd", Locale.ENGLISH);

                            Date date = sDateFormat.parse(result.getBirthday());
                            SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            String dateString = sDateFormat2.format(date);
                            obj.put("Birthday", dateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            obj.put("Birthday", "");
                        }

                    } else {
                        obj.put("Birthday", "");
                    }

                    // Validity is parsed and re-formatted with the same yyyy-MM-dd pattern.
                    // Parsing is lenient, so "2030-13-01" rolls over to "2031-01-01", and text
                    // that cannot be parsed is sent as "".
                    if (!TextUtils.isEmpty(result.getValidity())) {
                        try {
                            //字符串转时间戳
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            long date = sdf.parse(result.getValidity()).getTime();
                            //String类型的date转换成yyyy-MM-dd格式
                            String LogDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(date));
                            obj.put("Validity", LogDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                            obj.put("Validity", "");
                        }

                    } else {
                        obj.put("Validity", "");
                    }

                    webView.loadUrl("javascript:" + fucName + "(" + String.valueOf(obj) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sets a fade-in as the enter animation for the next activity transition.
                overridePendingTransition(R.anim.cui_fade_in, 0);

            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPassportSDK stays null only if its constructor threw in onCreate. Otherwise the
        // recognizer is released when the activity is destroyed.
        if (mPassportSDK != null) {
            mPassportSDK.releaseRecognizer();
        }
    }


}
