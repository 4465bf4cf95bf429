package com.velsaza.nydzy_m.util;

import android.content.Context;
import android.provider.Settings;

public class CheckApp {

    /** 当前版本名 */
    public static String getCurVerName(Context context) {
        return PackageUtils.getVersionName(context);
    }

    /** 设备标识（新系统读不到 IMEI，用 ANDROID_ID），不为 null */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
