/*
 * Captures or picks a bank card photo, scales and re-encodes it, runs it through the CCREngine
 * card recognizer and hands the result as JSON to a JavaScript function in a Cordova web view.
 * onCreate builds a per-fileID folder under the card-scan directory and a timestamped target path,
 * then launches the camera or gallery picker according to selectType. onActivityResult routes the
 * chosen image to doRecogWork, whose background task initializes the engine once, writes
 * uploadcard.jpg, runs recognizeAfter as a callback, then recognizes that file. The web view and
 * callback function name come from the application object, and the activity finishes once a cancel
 * or a completed recognition arrives.
 */
package com.velsaza.nydzy_m.cardscancaller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.BitmapUtil;
import com.velsaza.nydzy_m.util.FileOperationUtil;
import com.velsaza.nydzy_m.util.dialog.CustomProgress;
import com.pelrofen.ccrengine.CCREngine;
import com.pelrofen.ccrengine.CommonUtil;
import com.pelrofen.ccrengine.ISCardScanActivity;

import java.io.File;
import java.io.IOException;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends Activity {

    private static final String TAG = "BankCardActivity";

    private static final String APP_KEY = "YOUR_CCR_APP_KEY";
    private static final int REQ_CODE_CAPTURE = 100;
    /**
     * Size limit passed to BitmapUtil.getimage when recognizeAfter reloads the saved image.
     */
    private static final int ZOOM_KB = 200;

    /**
     * Bitmap shared across the worker thread and recognizeAfter; it is reloaded and possibly
     * rotated on each run.
     */
    private Bitmap photo;
    /**
     * Starts as the camera's timestamped .webp target and is reassigned to uploadcard.jpg inside
     * doInBackground, so later readers see the jpg path.
     */
    private String imgPath;
    private String imgDir;
    private String imgName;
    private String fucName;
    private Uri imgUri;
    private CCREngine mCCREngine = null;
    private CordovaWebView webView;
    private JSONObject obj = new JSONObject();
    private String file_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The application object supplies the Cordova web view and the JS function name that
            // results are delivered to.
            AppUidUtils application = (AppUidUtils) getApplicationContext();
            webView = application.getwebview();
            fucName = application.getFucName();
            file_type = getIntent().getStringExtra("file_type");
            mCCREngine = new CCREngine();
            String fileID = getIntent().getStringExtra("fileID");
            String selectType = getIntent().getStringExtra("selectType");
            if (selectType == null) {
                finish();
            }
            // A millisecond timestamp name keeps each capture distinct within the fileID folder.
            imgName = System.currentTimeMillis() + ".webp";
            String baseDir;
            // With external storage mounted the shared save directory is used, otherwise the
            // app-private files directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                baseDir = MyConstant.saveDirNotClean + "/CardScan";
            } else {
                baseDir = getFilesDir().toString() + "/CardScan";
            }
            // A null fileID becomes the literal segment "null" through string concatenation.
            imgDir = baseDir + "/" + fileID;
            // Rejects fileIDs that climb out of the base, e.g. base "/x/CardScan" with fileID
            // "../other" canonicalizes to "/x/other", which is neither equal to nor under
            // "/x/CardScan/".
            if (!isInsideDir(baseDir, imgDir)) {
                finish();
                return;
            }
            File file = new File(imgDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            imgPath = imgDir + File.separator + imgName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //参数二:FileProvider的authority
                imgUri = FileProvider.getUriForFile(this, "com.velsaza.nydzy_m.fileprovider", new File(imgPath));
            } else {
                imgUri = Uri.fromFile(new File(imgPath));
            }
            useCamare(selectType);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * The separator suffix matters: "/x/CardScanEvil" starts with "/x/CardScan" but not with
     * "/x/CardScan/", so it is rejected. getCanonicalPath may throw IOException, which onCreate's
     * catch turns into finish().
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Only the two literal type strings launch anything; any other value, null included, starts no
     * activity.
     */
    public void useCamare(String type) {
        if ("takephotoxc".equals(type)) {        //选择图片识别
            selectPicture();
        } else if ("takephotos".equals(type)) {    //拍照图片识别
            startCapture();
        }
    }

    /**
     * 调用系统相机拍照获取照片
     */
    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to imgUri, i.e. the file at imgPath,
        // rather than returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, REQ_CODE_CAPTURE);
    }

    /**
     * 从相册中选择照片
     */
    private void selectPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Distinct from REQ_CODE_CAPTURE so onActivityResult can tell a gallery pick from a camera
     * capture.
     */
    private final int REQUEST_CODE_PICK_IMAGE = 101;

    /**
     * 银行卡扫描界面
     */
    private void initBankcardScan() {
        Intent intent = new Intent(this, ISCardScanActivity.class);
        intent.putExtra("EXTRA_KEY_COLOR_MATCH", Color.RED);
        intent.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.GREEN);
        intent.putExtra("EXTRA_KEY_TIPS", getResources().getString(R.string.IS_preview_title));
        intent.putExtra("EXTRA_KEY_APP_KEY", APP_KEY);
        intent.putExtra("EXTRA_KEY_GET_NUMBER_IMG", false);
        intent.putExtra("EXTRA_KEY_GET_TRIMED_IMG", imgPath);
        startActivityForResult(intent, REQ_CODE_CAPTURE);
    }

    /**
     * Set in onPreExecute and dismissed in onPostExecute of the recognition task.
     */
    private CustomProgress dialog = null;

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the camera or picker closes this activity.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(BankCardActivity.this, "用户取消拍照", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Result codes other than OK and CANCELED fall through without finishing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CAPTURE || requestCode == REQUEST_CODE_PICK_IMAGE) {
                // Work starts on a plain thread, but each branch posts back to the UI thread
                // because an AsyncTask must be created and executed there.
                new Thread(new Runnable() {
                    public void run() {
                        // Releases the pixel memory of a bitmap left from an earlier run before a
                        // new one is made.
                        if (photo != null) {
                            photo.recycle();
                        }
                        Uri uri = null;
                        if (requestCode == REQ_CODE_CAPTURE) {
                            // On the capture path uri is still null, so recognizeAfter skips its
                            // URI load and the image is read from imgPath instead.
                            final Uri finalUri = uri;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doRecogWork(imgPath, new BitmapSaveCallBack() {
                                        @Override
                                        public void onFinish() {
                                            recognizeAfter(finalUri);
                                        }
                                    });
                                }
                            });

                        } else if (data != null) {
                            uri = data.getData();
                            // Converts the picker's content URI into a file path, since
                            // doRecogWork reads the image by path.
                            final String path = BitmapUtil.getPathFromUri(BankCardActivity.this, uri);
                            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                                final Uri finalUri1 = uri;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doRecogWork(path, new BitmapSaveCallBack() {
                                            @Override
                                            public void onFinish() {
                                                recognizeAfter(finalUri1);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread via the save callback, after doInBackground has pointed
     * imgPath at uploadcard.jpg. It saves photo as the timestamped WebP, reloads imgPath corrected
     * for EXIF rotation, and rewrites that file as WebP before recognizeSelect reads it.
     */
    private void recognizeAfter(Uri uri) {
        if (photo == null && uri != null) {
            try {
                photo = BitmapUtil.getImageByUri(BankCardActivity.this, uri, 200);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BitmapUtil.saveFile(photo, imgName, imgDir, "webp");
        try {
            int angle = BitmapUtil.getExifOrientation(imgPath);
            // For example, an angle of 90 rotates a 768×1024 bitmap into 1024×768 so the card is
            // upright for recognition.
            if (angle != 0) {
                Matrix m = new Matrix();
                m.postRotate(angle);
                photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
                // 创建一个新的经过旋转后的新位图
                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
            } else {
                photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // ImageMagick reads the file at imgPath and writes it back to the same name encoded as
            // WebP, replacing the jpg contents in place.
            ImageInfo imageInfo = new ImageInfo(imgPath);
            MagickImage magickImage = new MagickImage(imageInfo);
            magickImage.setFileName(imgPath);
            magickImage.setMagick("webp");
            magickImage.writeImage(imageInfo);
            if (magickImage != null) {
                magickImage.destroyImages();
            }
        } catch (MagickException e) {
            e.printStackTrace();
        }
        // Progress dialogs must be touched on the UI thread, so closing is posted there from the
        // worker.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomProgress.closeThreed();
            }
        });
    }

    /**
     * Engine init runs at most until it succeeds once per activity instance; later tasks skip it.
     */
    private boolean hasInitSuccess = false;

    private void doRecogWork(final String path, final BitmapSaveCallBack saveCallBack) {
        new AsyncTask<Void, Void, Integer>() {
            CCREngine.ResultData result = null;
            int[] border = new int[8];

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = CustomProgress.show(BankCardActivity.this, "正在上传...", false, null);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Stays 0 unless init fails, so onPostExecute reads 0 as success and any other
                // value as the engine's error code.
                int[] results = new int[1];
                if (!hasInitSuccess) {
                    int code = mCCREngine.init((Application) getApplicationContext(), APP_KEY);
                    Log.d(TAG, "code=" + code);
                    if (code == 0) {
                        hasInitSuccess = true;
                    } else {
                        results[0] = code;
                    }
                }
                if (hasInitSuccess) {
                    // 缩放图片并保存为jpg
                    Bitmap img = IdCardActivity.loadBitmap(path, 768, 1024);
                    // Every run overwrites the same uploadcard.jpg in this fileID folder; the
                    // timestamped name survives only in imgName.
                    imgPath = imgDir + "/uploadcard.jpg";
                    IdCardActivity.saveBitmap(imgPath, img);
                    // Called synchronously on this worker thread, so recognizeAfter's rotation and
                    // re-encoding finish before recognizeSelect reads the file.
                    saveCallBack.onFinish();
                    // jpg提交---
                    result = mCCREngine.recognizeSelect(imgPath, border);
                }
                return results[0];
            }

            @Override
            protected void onPostExecute(Integer resultint) {
                if (resultint == 0) {
                    Log.d(TAG, "授权成功->" + resultint);
                    // A null result or a missing card number is treated as a failed recognition.
                    if (result != null && result.getCardNumber() != null) {
                        Log.e("", "卡号识别成功");
                        showIDCardResult();
                    } else {
                        Toast.makeText(BankCardActivity.this, "识别失败  ", Toast.LENGTH_SHORT).show();
                        showIDCardResultError();
                    }
                } else {
                    Log.d(TAG, "授权失败-->" + resultint);
                    // CommonUtil.commentMsg supplies the message text shown next to the numeric
                    // code.
                    Toast.makeText(BankCardActivity.this, "识别失败->" + resultint + "\nMsg:" + CommonUtil.commentMsg(resultint),
                            Toast.LENGTH_SHORT).show();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Both success and failure branches end here, so the activity always closes after
                // a recognition attempt.
                System.gc();
                finish();
            }

            private void showIDCardResult() {
                // BankType is "0" only when getBankCardType() returns 2; any other value yields
                // "1".
                String BankType = "0";
                if (result.getBankCardType() != 2) {
                    BankType = "1";
                }
                try {
                    final JSONObject obj = new JSONObject();
                    // Encodes the image now at imgPath, i.e. the re-encoded uploadcard.jpg, not
                    // the timestamped WebP.
                    obj.put("base64Img", FileOperationUtil.bitmapToBase64(BitmapUtil.getBitmap(imgPath)));
                    // Spaces are stripped from the number, e.g. "1234 5678" becomes "12345678".
                    obj.put("CardNumber", result.getCardNumber().replaceAll(" ", ""));
                    obj.put("CardInsName", result.getCardInsName());
                    // Sends the name without its extension, e.g. "123.webp" becomes "123".
                    obj.put("ImgName", imgName.replace(".webp", ""));
                    obj.put("ImgPath", imgDir);
                    obj.put("BankType", BankType);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Calls the page function as fucName({...}); a JSON object is a valid
                            // JavaScript expression, so it serves directly as the argument. This
                            // already runs from onPostExecute on the UI thread, so the posted
                            // block executes at once.
                            webView.loadUrl("javascript:" + fucName + "(" + String.valueOf(obj)
                                    + ")");
                            Log.i("BankCardActivity", "银行卡:" + String.valueOf(obj));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sets the fade-in for the next window transition, which is the finish() in
                // onPostExecute.
                overridePendingTransition(R.anim.cui_fade_in, 0);
            }

            // Failure payload carries the image and location but no card fields, with Name set to
            // "false" so the page can tell it apart from a success.
            private void showIDCardResultError() {
                try {
                    final JSONObject obj = new JSONObject();
                    obj.put("base64Img", FileOperationUtil.bitmapToBase64(BitmapUtil.getBitmap(imgPath)));
                    obj.put("ImgName", imgName.replace(".webp", ""));
                    obj.put("ImgPath", imgDir);
                    obj.put("Name", "false");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            webView.loadUrl("javascript:" + fucName + "(" + String.valueOf(obj)
                                    + ")");
                            Log.i("BankCardActivity", "银行卡:" + String.valueOf(obj));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                overridePendingTransition(R.anim.cui_fade_in, 0);
            }

        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mCCREngine is null only if onCreate threw before creating it.
        if (mCCREngine != null) {
            mCCREngine.release();
        }
    }

    /**
     * Hook that doRecogWork invokes on its worker thread after writing uploadcard.jpg and before
     * recognition.
     */
    public interface BitmapSaveCallBack {
        void onFinish();
    }
}
