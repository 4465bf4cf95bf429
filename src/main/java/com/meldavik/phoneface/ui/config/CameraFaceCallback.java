/*
 * Events of a liveness check: step prompts, completed actions, progress, failure with a LiveCode,
 * and success with the result and captured JPEG images.
 */
package com.meldavik.phoneface.ui.config;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;

import java.util.List;

/**
 * 检活过程的回调，都在主线程
 */
public interface CameraFaceCallback {

    /** 提示当前步骤 */
    void onLiving(int step);

    /** 完成一个动作 */
    void onTake();

    void onProgress(int progress, int max);

    void onLivingError(LiveCode code);

    /** 检活通过，images 为抓拍的 JPEG */
    void onResult(Result result, List<byte[]> images);
}
