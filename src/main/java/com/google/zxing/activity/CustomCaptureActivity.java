/*
 * Scan screen that keeps CaptureActivity's capture and result handling unchanged and only sets the
 * capture helper to beep and not vibrate, once the superclass has created it.
 */
package com.google.zxing.activity;

import android.os.Bundle;

public class CustomCaptureActivity extends CaptureActivity {

    private boolean isContinuousScan;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getCaptureHelper()
                .playBeep(true)
                .vibrate(false);
    }

    @Override
    public boolean onResultCallback(String result) {
            return super.onResultCallback(result);
    }
}
