/*
 * Starts a liveness session only once the host has called onResume and the surface exists,
 * whichever happens last. It tears the session down on onPause or when the surface is destroyed. A
 * session opens the configured camera through CameraManager, starts the preview, then starts a
 * CameraFaceHandler that reads the config, callback and manager back through the ICameraView
 * getters. setFaceConfig and setFaceCallback must be called before the first start, since start
 * uses both.
 */
package com.meldavik.phoneface.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;

/**
 * 相机预览：界面可见且 Surface 就绪后打开相机，开始一轮检活。
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ICameraView {

    private final CameraManager cameraManager;
    private CameraFaceConfig faceConfig;
    private CameraFaceCallback faceCallback;
    private CameraFaceHandler cameraHandler;
    /**
     * start runs when the second of surfaceReady and resumed becomes true.
     */
    private boolean surfaceReady;
    private boolean resumed;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraManager = new CameraManager(context);
        getHolder().addCallback(this);
    }

    public void setFaceCallback(CameraFaceCallback faceCallback) {
        this.faceCallback = faceCallback;
    }

    public void setFaceConfig(CameraFaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    /** 开始（或重新开始）检活 */
    public void onResume() {
        resumed = true;
        if (surfaceReady) {
            start();
        }
    }

    /** 停止检活并关闭相机，可重复调用 */
    public void onPause() {
        resumed = false;
        // Nulling the handler after quit lets the next start create a fresh session.
        if (cameraHandler != null) {
            cameraHandler.quit();
            cameraHandler = null;
        }
        cameraManager.closeDriver();
    }

    private void start() {
        // A non-null handler means a session is running; this stops a second start when both
        // onResume and surfaceCreated fire.
        if (cameraHandler != null) {
            return;
        }
        try {
            cameraManager.openDriver(faceConfig.getCameraId());
            cameraManager.startPreview(getHolder());
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open or preview releases the camera and reports ERROR_CAMERA; cameraHandler
            // stays null, so a later onResume tries again.
            cameraManager.closeDriver();
            faceCallback.onLivingError(LiveCode.ERROR_CAMERA);
            return;
        }
        // 先保存，检测线程创建时会读取它
        cameraHandler = new CameraFaceHandler(this);
        cameraHandler.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (resumed) {
            start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // onPause also clears resumed, so a recreated surface does not restart the session until
        // the host calls onResume again.
        onPause();
    }

    @Override
    public CameraFaceHandler getBaseCameraHandler() {
        return cameraHandler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public CameraFaceConfig getFaceConfig() {
        return faceConfig;
    }

    @Override
    public CameraFaceCallback getFaceCallback() {
        return faceCallback;
    }
}
