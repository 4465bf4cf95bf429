/*
 * Wraps runtime-permission checks and requests for one Activity. Callers test with
 * lacksPermissions or noPermissions, then request the missing permissions with requestPermissions
 * and one of the request-code constants. Finally they check the grant array delivered to the
 * activity's permission callback with hasAllPermissions.
 */
package com.velsaza.nydzy_m.MyPermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

/**
 * 功能描述：申请权限
 */

public class PermissionsChecker {
    /**
     * Request codes passed to requestPermissions, so the activity's result callback can tell which
     * feature asked.
     */
    public static final int OCR_ID_CODE = 1011;//身份证识别
    public static final int OCR_BANK_CODE = 1012;//银行卡识别
    public static final int WRITE_EXTERNAL_STORAGE = 1013;//文件读写
    public static final int CAERA_CODE = 1014;//普通拍照
    public static final int CA_CAERA_CODE = 1015;//ca拍照
    public static final int OCR_HR_CODE = 1016;//人行征信识别
    public static final int OCR_PP_CODE = 1017;//护照识别识别
    public static final int OCR_SOLDIER_CODE = 1018;//士官证识别
    public static final int SCAN_QR_CODE = 1020;
    private final Activity mContext;
    public PermissionsChecker(Activity context) {
        mContext = context;
    }
    /** 判断是否缺少权限(有一个即可) */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
               return true;
            }
        }
        return false;
    }

    /** 判断没的权限(一个即可) */
    public String[] noPermissions(String... permissions) {
        // Denied names are joined with '-' and split back, and split drops the trailing empty
        // piece. With android.permission.CAMERA denied and the other granted, ps becomes
        // "android.permission.CAMERA-" and the result has one element. Names must not contain '-'.
        // Returns null, not an empty array, when none are denied.
        String ps="";
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                ps=ps+permission+"-";
            }
        }
        if (!TextUtils.isEmpty(ps)) {
            Log.e("缺少权限",ps);
            return ps.split("-");
        }
        return null;
    }



    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
    public void requestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(mContext, permissions, requestCode);
    }

    /** 判断所有权限是否被允许*/
    public boolean hasAllPermissions(@NonNull int[] grantResults){
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
