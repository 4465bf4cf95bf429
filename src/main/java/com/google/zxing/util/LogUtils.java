/*
 * Writes error messages to the Android log under the tag ZXing.
 */
package com.google.zxing.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "ZXing";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
