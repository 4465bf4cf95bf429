/*
 * Opens the requested camera by passing its id straight to Camera.open.
 */
package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

final class SystemCameraOpener implements OpenCameraInterface {

  @Override
  public Camera open(int cameraId) {
    return Camera.open(cameraId);
  }

}
