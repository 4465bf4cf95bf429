/*
 * String constants for the camera and storage permission names. STORAGE groups both storage
 * permissions for one request.
 */
package com.velsaza.nydzy_m.MyPermission.permissions;

/**
 * 权限常量
 */
public final class Permission {

    public static final String CAMERA = "android.permission.CAMERA";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final class Group {
        /** 存储 */
        public static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    }
}
