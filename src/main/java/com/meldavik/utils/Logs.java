/*
 * Forwards debug, info, warning and error messages to android.util.Log only while the public
 * static DEBUG flag is true. It starts true, and any code may change it.
 */
package com.meldavik.utils;

import android.util.Log;

/**
 * 日志输出，可整体关闭。
 */
public class Logs {

    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }
}
