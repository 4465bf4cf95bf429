/*
 * Gives the detection side the view's session handler, camera manager, config and callback;
 * CameraSurfaceView implements it and DecodeThread receives it.
 */
package com.meldavik.phoneface.ui.view;

import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;

public interface ICameraView {

    CameraFaceHandler getBaseCameraHandler();

    CameraManager getCameraManager();

    CameraFaceConfig getFaceConfig();

    CameraFaceCallback getFaceCallback();
}
