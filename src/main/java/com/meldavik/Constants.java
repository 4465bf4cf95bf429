/*
 * Holds the 20,000 ms countdown before the first capture.
 */
package com.meldavik;

public class Constants {

    /** 第一次抓拍前的倒计时（毫秒），与 CameraFaceConfig.TIME_OUT_DELAY_S 一致 */
    public static final int TIME_OUT_DELAY_MS = 20 * 1000;
}
