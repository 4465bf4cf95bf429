/*
 * Opens the first camera whose facing matches the configured choice; any value other than
 * CAMERA_FRONT means the back camera. The chosen index is stored in the static sCameraId, which
 * CameraManager reads for orientation. With no match it opens index 0 through SystemCameraOpener.
 */
package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

/**
 * 按配置打开前置或后置摄像头；没有该朝向的摄像头时打开 0 号摄像头。
 */
public final class GingerbreadOpenCameraInterface implements OpenCameraInterface {

    /** 实际打开的摄像头序号，0 视为后置 */
    public static int sCameraId;

    /** cameraId 为 CameraFaceConfig 的 CAMERA_FRONT / CAMERA_BACK */
    @Override
    public Camera open(int cameraId) {
        int facing = cameraId == CameraFaceConfig.CAMERA_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                sCameraId = i;
                return Camera.open(i);
            }
        }
        sCameraId = 0;
        return new SystemCameraOpener().open(sCameraId);
    }
}
