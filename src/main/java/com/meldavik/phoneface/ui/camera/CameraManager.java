/*
 * Owns the Camera used for face detection. openDriver opens the configured camera, derives the
 * display orientation from the sensor mounting and the screen rotation, and sets a 640x480
 * preview; startPreview attaches the surface, and closeDriver releases everything.
 * requestPreviewFrame arms a callback that hands at most one frame to a Handler as a message and
 * then disarms itself. The methods and the callback lock the manager, so a frame and a close
 * cannot both act on camera and previewHandler at once.
 */
package com.meldavik.phoneface.ui.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;

import java.io.IOException;

/**
 * 相机：打开、预览（640x480 NV21），按需取一帧预览数据。
 */
public class CameraManager {

    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    private final Context context;
    private Camera camera;
    private int orientation;
    private Handler previewHandler;
    private int previewMessage;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** 打开 cameraId（CameraFaceConfig 的前置/后置）并设置显示方向 */
    public synchronized void openDriver(int cameraId) {
        // Opening again is a no-op, so closeDriver must run before a different cameraId can take
        // effect.
        if (camera != null) {
            return;
        }
        camera = new GingerbreadOpenCameraInterface().open(cameraId);
        if (camera == null) {
            throw new RuntimeException("camera not available");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads info for the index actually opened, which is 0 when no camera with the requested
        // facing was found.
        Camera.getCameraInfo(GingerbreadOpenCameraInterface.sCameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90
                : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera is mirrored, so it is corrected in the opposite direction. Front
            // sensor at 270 with rotation 0 gives (360 − 270) % 360 = 90; back sensor at 90 with
            // rotation 90 gives (90 − 90 + 360) % 360 = 0.
            orientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            orientation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(orientation);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        camera.setParameters(parameters);
    }

    public synchronized void startPreview(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Dropping the handler cancels a pending frame request, so nothing is posted after close.
        previewHandler = null;
    }

    /** 相机显示方向：0、90、180、270 */
    public int getOrientation() {
        return orientation;
    }

    Camera getCamera() {
        return camera;
    }

    /** 下一帧预览数据发给 handler：what、宽、高、NV21 数据；只发一次 */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera == null) {
            return;
        }
        previewHandler = handler;
        previewMessage = what;
        // setPreviewCallback fires on every frame until cleared, so the callback clears itself on
        // the first frame.
        camera.setPreviewCallback((data, cam) -> {
            Handler target;
            // Taking and clearing previewHandler under the lock delivers only the first frame
            // after a request; a request already cancelled by closeDriver delivers none.
            synchronized (CameraManager.this) {
                target = previewHandler;
                previewHandler = null;
                if (camera != null) {
                    camera.setPreviewCallback(null);
                }
            }
            if (target != null) {
                // arg1 carries the width, arg2 the height and obj the NV21 bytes. The message is
                // sent outside the lock and handled on the target handler's thread.
                target.obtainMessage(previewMessage, PREVIEW_WIDTH, PREVIEW_HEIGHT, data).sendToTarget();
            }
        });
    }
}
