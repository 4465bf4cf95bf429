/*
 * Reasons a liveness check can fail, passed to CameraFaceCallback.onLivingError; CameraSurfaceView
 * raises ERROR_CAMERA when opening fails.
 */
package com.meldavik.phoneface.model;

/**
 * 检活失败原因
 */
public enum LiveCode {
    /** 人脸丢失或更换 */
    ERROR_LIVE_OVER_MOTION,
    /** 判为攻击 */
    ERROR_LIVE_HACK,
    /** 超时未检测到人脸 */
    ERROR_TIME_OUT_NO_FACE,
    /** 超时未完成动作 */
    ERROR_TIME_OUT_NO_ACTION,
    ERROR_LICENSE_TIMEOUT,
    ERROR_LICENSE_NOT_EXIST,
    ERROR_LICENSE_PACKAGE_NOT_MATCH,
    ERROR_LICENSE_NOT_MATCH,
    /** 相机打不开 */
    ERROR_CAMERA
}
