/*
 * Opens a Camera for a configuration camera id.
 */
package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {

    Camera open(int cameraId);
}
