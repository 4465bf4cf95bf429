package com.velsaza.nydzy_m.caera.cacaera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 拍照界面：交给系统相机拍到指定文件，拍好后返回该文件的 Uri。
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SAVE_DIR holds the full path of the photo file, not a directory.
        String path = getIntent().getStringExtra(CameraIntentKey.SAVE_DIR);
        if (path == null) {
            // A missing path cancels at once, without starting the camera.
            finishCanceled();
            return;
        }
        file = new File(path);
        // After recreation the capture has already been started. Only file is rebuilt so
        // onActivityResult can check it, and no second capture is launched.
        if (savedInstanceState != null) {
            return;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The authority has to match a FileProvider declared in the manifest, and the file has to
        // lie in a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri output = FileProvider.getUriForFile(this, "com.velsaza.nydzy_m.fileprovider", file);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the camera app write to the content Uri.
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (getIntent().getBooleanExtra(CameraIntentKey.DEFAULT_TO_FRONT_FACING, false)) {
            // 各家相机认的前置摄像头参数
            capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
            capture.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            capture.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A zero length means the camera wrote nothing, so an empty file counts as a cancel even
        // when the result code is OK.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && file.length() > 0) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } else {
            finishCanceled();
        }
    }

    private void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
