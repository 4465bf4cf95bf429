package com.velsaza.nydzy_m.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 扫一扫控件初始化：记下屏幕尺寸。
 */
public class ZXingLibrary {

    public static float density;
    public static int densityDpi;
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float screenWidthDp;
    public static float screenHeightDp;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        screenWidthPx = dm.widthPixels;
        screenHeightPx = dm.heightPixels;
        screenWidthDp = dm.widthPixels / dm.density;
        screenHeightDp = dm.heightPixels / dm.density;
    }
}
