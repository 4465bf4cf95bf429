/*
 * Shared settings: paths under the external storage root and the parameters for the app start/quit
 * report. All of them are mutable static fields.
 */
package com.velsaza.nydzy_m.constants;

import android.os.Environment;

/**
 * 全局常量：本地目录和应用商店上报的配置。
 */
public class MyConstant {

    /**
     * Computed once, when the class is loaded.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory() + "/nydzy_m";

    /** 临时目录（下载、照片、签名），退出时清空 */
    public static String saveDir = ROOT + "/temp";
    /** 不清空的目录，保存待上传的扫描图片 */
    public static String saveDirNotClean = ROOT + "/keep";
    /** 相册图片的副本 */
    public static String externalCacheDir = ROOT + "/cache";

    /** 应用商店启动/退出上报地址（此处指向本机的后台替身）及应用的 key、secret，由应用商店分配 */
    public static String openAndCloseUrl = "http://127.0.0.1:18089/appstore/report";
    public static String appkey = "";
    public static String secret = "";

    /** 上报状态：启动、退出 */
    public static int openApp = 1;
    /**
     * The status values used for the report: 1 for start, 0 for quit.
     */
    public static int closeApp = 0;
}
