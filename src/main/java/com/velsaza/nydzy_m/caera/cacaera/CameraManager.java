/*
 * Builds the intent that starts CameraActivity and launches it for a result with the caller's
 * request code.
 */
package com.velsaza.nydzy_m.caera.cacaera;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动拍照界面：前置或后置摄像头，照片存到 saveDir 指定的文件。
 * 结果：RESULT_OK 时 data.getData() 为该文件的 file:// Uri。
 */
public class CameraManager {

    private final Activity activity;
    private boolean frontFacing;
    /**
     * If this is never set, CameraActivity receives null and cancels immediately.
     */
    private String saveDir;

    public CameraManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so calls can be chained before start.
     */
    public CameraManager defaultToFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
        return this;
    }

    /** 照片文件的完整路径 */
    public CameraManager saveDir(String saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(CameraIntentKey.DEFAULT_TO_FRONT_FACING, frontFacing);
        intent.putExtra(CameraIntentKey.SAVE_DIR, saveDir);
        activity.startActivityForResult(intent, requestCode);
    }
}
