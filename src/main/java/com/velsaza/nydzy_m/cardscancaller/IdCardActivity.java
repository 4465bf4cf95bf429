/*
 * Captures or picks a photo of an ID card, stores a downscaled webp copy under a per-fileID
 * folder, runs card recognition on it and hands the result as JSON to a JavaScript function in a
 * Cordova web view. onCreate takes the web view and function name from the application object,
 * builds the image paths and output URI, then launches the camera or gallery through useCamare.
 * onActivityResult processes the returned image on a worker thread and calls doRecogWork on the UI
 * thread. doRecogWork initializes the recognizer once, then its front, back and error callbacks
 * each build a JSON payload, call the JavaScript function and finish the activity. onDestroy
 * releases the recognizer, and the static helpers save a bitmap as JPEG or decode a file with
 * subsampling.
 */
package com.velsaza.nydzy_m.cardscancaller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.zxing.util.LogUtils;
import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.BitmapUtil;
import com.velsaza.nydzy_m.util.FileUtils;
import com.velsaza.nydzy_m.util.dialog.CustomProgress;
import com.pelrofen.icrecog.sdk.BackIDCardEntity;
import com.pelrofen.icrecog.sdk.CommonUtil;
import com.pelrofen.icrecog.sdk.FrontIDCardEntity;
import com.pelrofen.icrecog.sdk.ICCardUtil;
import com.pelrofen.icrecog.sdk.IRecogStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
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
 * 拍照
 */

public class IdCardActivity extends Activity {

    /** 当前Activity */
    private static final String TAG = "IdCardActivity";
    /** 缩放尺寸 */
    private static final int ZOOM_KB = 200;
    /** 图像名称 */
    private String imgName;
    /** 图像完整路径 */
    private String imgPath;
    /** 识别图像的目录 */
    private String imgDir;
    /** 调用的文件类型 */
    private String file_type;
    /** 通讯对象 */
    private CordovaWebView webView;
    /** 调用js方法名称 */
    private String fucName;
    /**
     * Parent of the per-fileID image folders: the external save directory when storage is mounted,
     * otherwise the app's internal files directory.
     */
    private String rootDir;
    /** JSONObject */
    private JSONObject obj = new JSONObject();
    /** 加载条 */
    private ProgressBar pb;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private final int REQUEST_CAPTURE_PIC = 100;
    private final int REQUEST_CODE_PICK_IMAGE = 101;
    private Uri imgUri;
    private CustomProgress dialog;
    /**
     * Working bitmap that is replaced step by step while a result is processed; an old one is
     * recycled first.
     */
    private Bitmap photo;
    /**
     * Set once recognizer initialization returns 0, so later recognitions in the same activity
     * skip initialization.
     */
    private boolean hasInitSuccess = false;
    /** App key */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final int REQUEST_CODE_CAERA = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id_card_act);

        try {
            // The application object must be an AppUidUtils; a failed cast lands in the catch
            // below, which closes the activity.
            AppUidUtils appUidUtils = (AppUidUtils) getApplicationContext();
            webView = appUidUtils.getwebview();
            fucName = appUidUtils.getFucName();
            String fileID = getIntent().getStringExtra("fileID");
            String selectType = getIntent().getStringExtra("selectType");
            // Without a select type there is no source to launch, so the activity is asked to
            // close.
            if (selectType == null) {
                finish();
            }

            file_type = getIntent().getStringExtra("file_type");

            // Each launch gets a name from the current millisecond count, for example
            // 1234567890123.webp, so earlier photos in the same folder are not overwritten.
            imgName = System.currentTimeMillis() + ".webp";
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                rootDir =  MyConstant.saveDirNotClean+"/CardScan";
            }else{
                rootDir = getFilesDir().toString()+"/CardScan";
            }
            // For fileID 42 the folder is rootDir/42; it is created here so both the camera and
            // the later saveFile call can write into it.
            imgDir = rootDir + File.separator + fileID;
            File imgDirFile = new File(imgDir);
            if(!imgDirFile.exists()){
                imgDirFile.mkdirs();
            }
            imgPath = imgDir + File.separator + imgName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws and the catch closes the activity.
                imgUri = FileProvider.getUriForFile(this, "com.velsaza.nydzy_m.fileprovider", new File(imgPath));
            } else {
                imgUri = Uri.fromFile(new File(imgPath));
            }
            useCamare(selectType);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery request shows a toast and closes without recognizing
        // anything.
        if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(this, "用户取消拍照", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The progress indicator is closed at the end of the worker thread, whatever branch the
        // thread takes.
        CustomProgress.showThreed(this, null, false, null);
        // Decoding, rotating and rewriting the image run off the UI thread; only recognition and
        // the progress calls go back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ((requestCode == REQUEST_CAPTURE_PIC || requestCode == REQUEST_CODE_PICK_IMAGE)
                        && resultCode == RESULT_OK) {
                    if (photo != null) {
                        photo.recycle();
                    }
                    // A gallery pick returns the chosen image's URI in data, which gives the first
                    // bitmap; a camera capture sent to EXTRA_OUTPUT normally carries no URI, so
                    // its bitmap is read from imgPath below.
                    Uri uri = null;
                    try {
                        if (data != null)
                            uri = data.getData();
                        if (photo == null) {
                            if (uri != null)
                                photo = BitmapUtil.getImageByUri(IdCardActivity.this, uri, ZOOM_KB);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {

                        // The EXIF angle is read from the file at imgPath; with 90, postRotate
                        // turns the reloaded bitmap so that a 4000x3000 photo comes out 3000x4000.
                        int angle = BitmapUtil.getExifOrientation(imgPath);
                        if (angle != 0) {
                            Matrix m = new Matrix();
                            m.postRotate(angle); // 按EXIF角度旋转照片
                            photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
                            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
                        } else {
                            // If nothing was written to imgPath, the bitmap decoded from the
                            // gallery URI is kept.
                            if (new File(imgPath).exists()) {
                                // 做缩放图片处理
                                photo = BitmapUtil.getimage(imgPath, ZOOM_KB);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 保存压缩好的图片为文件并且命名
                    BitmapUtil.saveFile(photo, imgName, imgDir, "webp");
                    // 重新写出为webp格式
                    try {
                        // Reads imgPath back and writes it over the same path with the webp format
                        // set.
                        ImageInfo info = new ImageInfo(imgPath);
                        MagickImage img = new MagickImage(info);
                        img.setFileName(imgPath);
                        img.setMagick("webp");
                        img.writeImage(info);
                        if (img != null) {
                            img.destroyImages();
                        }
                    } catch (MagickException e1) {
                        e1.printStackTrace();
                    }

                    try {

                        // A camera capture is recognized from the saved imgPath, while a gallery
                        // pick is recognized from the source file path resolved from the picked
                        // URI.
                        if (requestCode == REQUEST_CAPTURE_PIC) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doRecogWork(imgPath);
                                }
                            });
                        }
                        if (data != null) {
                            uri = data.getData();
                            final String path = BitmapUtil.getPathFromUri(IdCardActivity.this, uri);
                            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doRecogWork(path);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Posted in every case, including a non-OK result, so the progress indicator
                // opened before the thread is always dismissed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.closeThreed();
                    }
                });
            }
        }).start();
    }

    /**
     * 调用相机拍照
     */
    public void useCamare(String selectType) {

        if ("takephotoxc".equals(selectType)) {
            selectPicture();
        } else if ("takephotos".equals(selectType)) {
            startCapture();
        }

    }


    /** 拍照 */
    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, REQUEST_CAPTURE_PIC);
    }

    /** 从相册选择图片 */
    private void selectPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }


    /**
     * Must be called on the UI thread, since the AsyncTask it creates and executes requires that.
     */
    public void doRecogWork(final String cardPath) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                // Kept in the field so onPostExecute can dismiss it.
                dialog = CustomProgress.show(IdCardActivity.this, "正在识别...", false, null);

            }

            @Override
            protected Integer doInBackground(Void... params) {
                // One-element array so the anonymous listener can write into it; the task returns
                // 0 unless initialization fails, in which case it returns that init code.
                final int[] results = new int[1];
                if (!hasInitSuccess) {
                    // Initializes with the raw classifier resource and imgDir as working
                    // directory; any nonzero code is returned at once and reported in
                    // onPostExecute.
                    int code = ICCardUtil.initICCardRecognizer((Application) getApplicationContext(), APP_KEY, R.raw.classifier, new File(imgDir));
                    Log.d(TAG, "code=" + code);
                    if (code != 0) {
                        results[0] = code;
                        return results[0];
                    } else {
                        hasInitSuccess = true;
                    }
                }
                if (hasInitSuccess) {
                    // 对图片进行识别后执行的回调函数
                    ICCardUtil.recognizeCard(cardPath, true, true,
                            new IRecogStatusListener() {
                                @Override
                                public void onRecognizeIDCardFront(
                                        final FrontIDCardEntity frontIDCardEntity) {
                                    Log.d(TAG, "正面识别成功");
                                    results[0] = 0;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showIDCardResult(frontIDCardEntity, cardPath);
                                        }
                                    });
                                }

                                @Override
                                public void onRecognizeIDCardBack(
                                        final BackIDCardEntity backIDCardEntity) {
                                    Log.d(TAG, "背面识别成功");
                                    results[0] = 0;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showBackIDCardEntity(backIDCardEntity, cardPath);
                                        }
                                    });

                                }

                                @Override
                                public void onRecognizeError(int code) {
                                    try {
                                        obj.put("Name", "解析有误");
                                        obj.put("ImgPath", imgDir);
                                        obj.put("ImgName", imgName.replace(".webp", ""));
                                        String base64 = FileUtils.fileToBase64(new File(imgPath));
                                        obj.put("base64Img", base64);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Calls the JavaScript function by name with the JSON
                                            // as its argument, for example
                                            // javascript:onCard({"Name":"..."}).
                                            webView.loadUrl("javascript:" + fucName + "(" + String.valueOf(obj) + ")");
                                            System.gc();
                                            finish();
                                        }
                                    });
                                }
                            });
                }
                return results[0];
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A nonzero result only comes from failed initialization, because the recognition
                // callbacks write 0 or leave the array untouched.
                if (result == 0) {
                    Log.d(TAG, "授权成功->"+result);
                } else {
                    Log.d(TAG, "授权失败-->" + result);
                    // Shows the init code together with the package signature and key log that
                    // CommonUtil builds for APP_KEY.
                    Toast.makeText(IdCardActivity.this, "Error:" + result + "\n" + "Msg:" + CommonUtil.getPkgSigKeyLog(IdCardActivity.this, APP_KEY), Toast.LENGTH_LONG).show();

                    Toast.makeText(IdCardActivity.this, "初始化过程中如果报错，报错日志会自动存储在/sdcard/PelrofenLog/PelrofenLog.txt文件中，请前往拷贝发送给合合信息技术支持分析解决问题，谢谢", Toast.LENGTH_LONG).show();
                }
            }

            // Fills the shared obj with the front-side fields plus the image location and base64,
            // sends it to JavaScript and closes the activity.
            private void showIDCardResult(final FrontIDCardEntity result, String imageView) {
                try {
                    String bitmapToBase64 = FileUtils.fileToBase64(new File(imgPath));
                    LogUtils.e("压缩的 imgPath == " + imgPath);
                    LogUtils.e("上传的bitmapToBase64.length() == " + (bitmapToBase64.length() / 1024) + "kb");
                    obj.put("ImgPath", imgDir);
                    obj.put("ImgName", imgName.replace(".webp", ""));
                    obj.put("Sex", result.getSex());
                    obj.put("National", result.getNation());
                    obj.put("Id", result.getIdnumber());
                    obj.put("Address", result.getAddress());
                    obj.put("Name", result.getName());
                    obj.put("isFront", true);
                    obj.put("base64Img", bitmapToBase64);
                    // Converts a birthday such as 1990年1月2日 into 1990-01-02; if parsing fails,
                    // birthday stays 0 and the epoch day in the default time zone is sent instead.
                    if (!TextUtils.isEmpty(result.getBirthday())) {
                        long birthday = 0;
                        try {
                            birthday = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).parse(result.getBirthday()).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String Birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(birthday));
                        obj.put("Birthday", Birthday);
                    }

                    webView.loadUrl("javascript:" + fucName + "(" + String.valueOf(obj) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sets a fade-in transition for the close that follows.
                IdCardActivity.this.overridePendingTransition(R.anim.cui_fade_in, 0);
                System.gc();
                finish();
            }

            // Builds a fresh JSON object for the back side, so no front-side keys from obj are
            // included.
            private void showBackIDCardEntity(BackIDCardEntity backIDCardEntity, String imageView) {
                JSONObject backIDCard = new JSONObject();
                try {
                    backIDCard.put("isFront", false);
                    backIDCard.put("Issueauthority", backIDCardEntity.getIssueauthority());
                    if (!TextUtils.isEmpty(backIDCardEntity.getValidity()) && backIDCardEntity.getValidity().contains("-")) {
                        // A validity of 2010.01.01-2030.01.01 splits into two parts and the end
                        // 2030.01.01 is sent as 2030-01-01; the limit -1 keeps an empty end part
                        // instead of dropping it.
                        String[] split = backIDCardEntity.getValidity().split("-", -1);
                        String Validity = split[1];
                        // An end of 长期 is sent unchanged, while an empty end adds no Validity key
                        // at all.
                        if (TextUtils.isEmpty(Validity) || "长期".equals(Validity)) {
                            if ("长期".equals(Validity)) {
                                backIDCard.put("Validity", Validity);
                            }
                        } else {
                            try {
                                long valid = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).parse(Validity).getTime();
                                Validity = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(valid));
                            } catch (Exception e) {
                                // An end date that does not parse is sent as an empty string.
                                Validity = "";
                                e.printStackTrace();
                            }
                            backIDCard.put("Validity", Validity);
                        }
                    }
                    String bitmapToBase64 = FileUtils.fileToBase64(new File(imgPath));
                    backIDCard.put("ImgPath", imgDir);
                    backIDCard.put("ImgName", imgName.replace(".webp", ""));
                    backIDCard.put("base64Img", bitmapToBase64);
                    webView.loadUrl("javascript:" + fucName + "(" + String.valueOf(backIDCard) + ")");
                } catch (JSONException e) {
                    // When a put fails, the same callback is still invoked, with the error marker
                    // in Name, so the page always receives an answer.
                    try {
                        backIDCard.put("Name", "解析有误");
                        webView.loadUrl("javascript:" + fucName + "(" + String.valueOf(backIDCard) + ")");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                IdCardActivity.this.overridePendingTransition(R.anim.cui_fade_in, 0);
                System.gc();
                finish();
            }
        }.execute();
    }

    /**
     * 保存bitmap
     *
     * @param copyfilename
     * @param bm
     */
    public static void saveBitmap(String copyfilename, Bitmap bm) {
        // Any existing file at the path is deleted, then the bitmap is written as JPEG at quality
        // 70.
        Log.e("saveBitmap", "保存图片");
        File f = new File(copyfilename);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            Log.i("saveBitmap", "已经保存");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * 通过文件路径读取Bitmap
     *
     * @param pathName
     * @return
     */
    public static Bitmap loadBitmap(String pathName) {
        // Uses default bounds of 720 wide and 1280 high.
        return loadBitmap(pathName, 720, 1280);
    }

    /**
     * 按给定宽高缩放读取Bitmap
     *
     * @param pathName
     * @param ww
     * @param hh
     * @return
     */

    public static Bitmap loadBitmap(String pathName, float ww, float hh) {
        Bitmap b = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, opts);
            // 获得图片的实际高和宽 压缩后再去解
            int originalWidth = opts.outWidth;
            int originalHeight = opts.outHeight;
            int be = 1;
            // A 3000x2000 landscape image with ww 720 gives be = 4 (3000/720 truncated); a
            // 2000x3000 portrait one with hh 1280 gives 2; square images and images within bounds
            // keep 1.
            if (originalWidth > originalHeight && originalWidth > ww) {
                be = (int) (originalWidth / ww);
            } else if (originalWidth < originalHeight && originalHeight > hh) {
                be = (int) (originalHeight / hh);
            }
            // Keeps the sample size at 1 or more, which is the smallest value inSampleSize treats
            // as a reduction step.
            if (be <= 0) {
                be = 1;
            }
            // 打印原始尺寸和缩放比例
            Log.d("decodeFile", "originalWidth:" + originalWidth + ",originalHeight:" + originalHeight + ",be:" + be);
            // 按缩放比例重新读入图片
            BitmapFactory.Options optso = new BitmapFactory.Options();
            optso.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888.
            optso.inPreferredConfig = Bitmap.Config.RGB_565;
            // The decoder treats this as a divisor for each dimension and may round it down to a
            // power of two.
            optso.inSampleSize = be;
            b = BitmapFactory.decodeFile(pathName, optso);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the recognizer that doRecogWork initialized, once the activity ends.
        ICCardUtil.releaseICCardRecognizer();
    }
}
