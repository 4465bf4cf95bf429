/*
 * Obtains one image from the camera app or the gallery, chosen by the takePhoto extra, and passes
 * it to PhotoUploadTask. The arg extra is a JSON array: its first element names the JavaScript
 * callback, its second the card type. The type extra picks the upload: card recognition against
 * UPCARDPICTURE or a file upload to FT_UPLOADURL, both read from properties. onActivityResult
 * decodes, rotates and rescales the picture on a worker thread, writes it as WebP to the
 * timestamped path, then closes the progress dialog and starts the task on the UI thread.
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
import android.view.KeyEvent;
import android.widget.Toast;

import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.PhotoUploadTask;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.BitmapUtil;
import com.velsaza.nydzy_m.util.PropUtils;
import com.velsaza.nydzy_m.util.dialog.CustomProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class CaeraActivity extends Activity {
    public static final int REQUEST_CODE_PICK_IMAGE = 1;// 从相册选取
    /**
     * onActivityResult does not tell these two codes apart and handles both results the same way.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 2;// 拍照

    private Uri imgUri;
    private String imgName;
    private String jsName;
    private String imgPath;
    private String takePhoto;
    private String arg;
    private String cardtype;
    public String imgDirPath;
    private String UPCARDPICTURE;
    private Bitmap photo;
    private String FT_UPLOADURL;
    private MagickImage image;
    String type;
    private  Properties properties;
    CordovaWebView webView;
    JSONArray jsonArray;
    /**
     * Static, so all instances share it; onCreate resets it on every launch, before any decoding
     * uses it.
     */
    private static int ZOOM_KB = 200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The conso value uploadImageFileseri raises the decode size value from 200 to 1500; every
        // other value, including none, uses 200.
        if ("uploadImageFileseri".equals(getIntent().getStringExtra("conso"))){
            ZOOM_KB = 1500;
        } else {
            ZOOM_KB = 200;
        }
        // Without mounted external storage, images go to app-private storage instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            imgDirPath = MyConstant.saveDir;
        } else {
            imgDirPath = getFilesDir().toString();
        }
        File imgDirFile = new File(imgDirPath);
        if(!imgDirFile.exists()){
            imgDirFile.mkdirs();
        }
        initCamera();
    }

    private void initCamera() {
        properties = PropUtils.getProperties(CaeraActivity.this);
        UPCARDPICTURE = (String)properties.get("UPCARDPICTURE");
        FT_UPLOADURL = (String)properties.get("FT_UPLOADURL");
        AppUidUtils appUidUtils = (AppUidUtils) getApplicationContext();
        webView = appUidUtils.getwebview();


        arg = getIntent().getStringExtra("arg");
        takePhoto = getIntent().getStringExtra("takePhoto");
        type = getIntent().getStringExtra("type");
        imgName = String.valueOf(System.currentTimeMillis());
        // The camera app writes its capture to this path through EXTRA_OUTPUT, and saveFile later
        // writes the final image here in either mode.
        imgPath = imgDirPath + File.separator + imgName + ".webp";
        File imgFile = new File(imgPath);
        //适配安卓7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(CaeraActivity.this, "com.velsaza.nydzy_m.fileprovider", imgFile);
        }else {
            imgUri = Uri.fromFile(imgFile);
        }

        try {
            // A missing or malformed arg leaves jsName and cardtype null, and they are passed on
            // to the task as they are.
            jsonArray = new JSONArray(arg);
            jsName = jsonArray.optString(0);//回调js函数名称
            cardtype = jsonArray.optString(1);//证件类型
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any other takePhoto value opens the gallery picker instead of the camera.
        if(takePhoto.equals("takephotos")){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        }else {
            Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera success may arrive with null data because its output goes to EXTRA_OUTPUT, so
        // the activity closes early only when data is null and the result is not OK.
        if (data == null && resultCode != RESULT_OK){
            finish();
            System.gc();
        }else {
            // The progress dialog opens before the cancel check, so the cancel branch has to close
            // it again.
            CustomProgress.showThreed(CaeraActivity.this, null, false, null);
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(CaeraActivity.this,"用户取消",Toast.LENGTH_SHORT).show();
                CustomProgress.closeThreed();
                finish();
                System.gc();
            }else {
                // Decoding and the WebP rewrite run off the UI thread; the dialog stays up until
                // the posted runnable closes it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == RESULT_OK) {
                            if (photo != null) {
                                photo.recycle();
                            }
                            final File file = new File(imgPath);
                            final List<File> files = new ArrayList<File>();
                            files.add(file);

                            try {
                                // First source is the file at imgPath, decoded with the size value
                                // and turned by its EXIF angle: a 90 tag rotates the bitmap by 90
                                // degrees.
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
                            Uri originalUri  = null;
                            if (data != null) {
                                originalUri = data.getData(); //获得图片的uri
                            }
                            try {
                                // Second source, used only when the file gave no bitmap, is the
                                // content URI returned by the gallery picker.
                                if (photo == null && originalUri != null) {
                                    photo = BitmapUtil.getImageByUri(CaeraActivity.this, originalUri,ZOOM_KB);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Last source is a bitmap carried in the result's data extra,
                                // which camera apps may return instead of writing a file; it is
                                // rescaled with the same size value.
                                if (photo == null && originalUri == null && data != null && data.hasExtra("data")) {
                                    photo = data.getParcelableExtra("data");
                                    photo = BitmapUtil.zoomImage(photo,ZOOM_KB);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Whichever source won is written to imgPath, the same file that files
                            // holds, and then rewritten as WebP by the magick library.
                            BitmapUtil.saveFile(photo, imgName + ".webp", imgDirPath, "webp");
                            try {
                                ImageInfo info = new ImageInfo(imgPath);
                                image = new MagickImage(info);
                                image.setFileName(imgPath);
                                image.setMagick("webp"); //转为webp格式
                                image.writeImage(info);
                                if (image!= null) {
                                    image.destroyImages();
                                }
                            }catch (MagickException es){
                                es.printStackTrace();
                            }
                            CaeraActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CustomProgress.closeThreed();
                                    // The type extra, not takePhoto, picks the task: takephotos
                                    // sends the bitmap for card recognition with code 1111, and
                                    // any other type uploads the file to FT_UPLOADURL.
                                    if (type.equals("takephotos")) {
                                        // 身份证在线 识别
                                        new PhotoUploadTask(CaeraActivity.this, CaeraActivity.this
                                                , UPCARDPICTURE, photo, cardtype, webView, jsName, 1111, files, type, imgName).execute();
                                    } else {
                                        // 身份证上传
                                        new PhotoUploadTask(CaeraActivity.this, FT_UPLOADURL, files, webView, imgPath, cardtype, jsName, type, photo,CaeraActivity.this,imgName).execute();
                                    }

                                }
                            });


                        }
                    }
                }).start();

            }
        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击返回键
            finish();
            System.gc();
        }
        return super.onKeyDown(keyCode, event);
    }

}
