/*
 * Opens the default camera once the preview surface exists and the activity is resumed, then asks
 * for one preview frame at a time and runs it through a zxing MultiFormatReader. Each frame
 * callback either decodes a code or requests the next frame, so only one frame is in flight. On a
 * match it triggers the CaptureHelper feedback and offers the text to onResultCallback. Unless
 * that returns true, the text goes back under SCAN_RESULT with RESULT_OK and the activity
 * finishes.
 */
package com.google.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velsaza.nydzy_m.R;

/**
 * 扫码界面：相机预览帧交给 zxing 识别，识别到后以 SCAN_RESULT 返回。
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    public static final String SCAN_RESULT = "SCAN_RESULT";

    private CaptureHelper captureHelper;
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set once a frame decodes; requestFrame checks it so no further frames are scheduled after a
     * match.
     */
    private boolean done;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_capture);
        captureHelper = new CaptureHelper(this);
        // The optional "tips" extra replaces the tip text only when it is non-empty.
        String tips = getIntent().getStringExtra("tips");
        if (!TextUtils.isEmpty(tips)) {
            ((TextView) findViewById(R.id.tv_tips)).setText(tips);
        }
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    /** 返回 true 表示自己处理结果，不再返回给调用方 */
    public boolean onResultCallback(String result) {
        // Returning false here makes decodeFrame send the text back and finish; a subclass returns
        // true to keep the activity open and handle the text itself.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        closeCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // holder is null before surfaceCreated and after surfaceDestroyed, so the camera opens
        // here only when the surface already exists; otherwise surfaceCreated opens it.
        if (holder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // onResume and surfaceCreated can both reach this, so a second call leaves the open camera
        // alone.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            // A fixed 90-degree rotation is used, not one derived from the display rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            requestFrame();
        } catch (Exception e) {
            // Releases a half-opened camera so camera is null again and a later onResume can
            // retry.
            closeCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void requestFrame() {
        if (camera != null && !done) {
            // A one-shot callback delivers a single frame. Re-arming it only after a failed decode
            // keeps frames from piling up.
            camera.setOneShotPreviewCallback((data, cam) -> {
                Camera.Size size = cam.getParameters().getPreviewSize();
                if (!decodeFrame(data, size.width, size.height)) {
                    requestFrame();
                }
            });
        }
    }

    /** 识别一帧 NV21 预览数据；识别到时处理结果并返回 true */
    boolean decodeFrame(byte[] data, int width, int height) {
        Result result;
        try {
            // Uses the whole frame, with crop origin 0,0, the full width and height and no
            // mirroring; only the luminance bytes at the start of the NV21 buffer are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // No code found, or dimensions that do not fit the buffer, counts as a missed frame,
            // and the callback requests another.
            return false;
        } finally {
            // Resetting in finally clears the reader's decode state after every attempt, whether
            // it matched or not.
            reader.reset();
        }
        // Setting done before the callbacks stops frame requests even when onResultCallback keeps
        // the activity open.
        done = true;
        captureHelper.onResult();
        if (!onResultCallback(result.getText())) {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, result.getText()));
            finish();
        }
        return true;
    }
}
