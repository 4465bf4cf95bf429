package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

final class SystemCameraOpener implements OpenCameraInterface {

  @Override
  public Camera open(int cameraId) {
    // Camera.open() with no argument opens the first back-facing camera on the device.
    return Camera.open();
  }

}
