/*
 * Gives feedback when a scan succeeds: a short beep, a vibration, or both. Each is off until
 * switched on through the chained setters. CaptureActivity calls onResult after a code decodes.
 */
package com.google.zxing.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功时的提示：蜂鸣、震动。
 */
public class CaptureHelper {

    private final Context context;
    private boolean playBeep;
    private boolean vibrate;

    CaptureHelper(Context context) {
        this.context = context;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    void onResult() {
        if (playBeep) {
            try {
                // Volume 80 of 100 on the music stream. If the tone generator cannot be created it
                // throws RuntimeException, and then only the beep is skipped.
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // A 200 ms vibration; the null check covers devices that have no vibrator service.
                vibrator.vibrate(200);
            }
        }
    }
}
