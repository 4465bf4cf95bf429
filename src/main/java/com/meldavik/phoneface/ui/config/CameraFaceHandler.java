/*
 * Drives the frame loop on the handler's thread: each decode result (what 2 or 3) updates the
 * state and asks the camera manager for another preview frame, which is delivered to the decode
 * thread's handler. Other codes go to the callback as the final result, progress or a LiveCode
 * error, and return without asking for a frame. start launches the loop, and quit stops it.
 */
package com.meldavik.phoneface.ui.config;

import android.os.Handler;
import android.os.Message;

import com.meldavik.liveness.handler.DecodeThread;
import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.Logs;

import java.util.ArrayList;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public class CameraFaceHandler extends Handler {

    private static final String TAG = CameraFaceHandler.class.getSimpleName();
    /**
     * 视图
     */
    private final ICameraView view;

    /**
     * 定义比对监听
     */
    private CameraFaceCallback callback;

    /**
     * 解码线程
     */
    private final DecodeThread decodeThread;

    /**
     * 处理器状态
     */
    private HandlerState state;

    /**
     * 相机管理器
     */
    private final CameraManager cameraManager;

    /**
     * Set true when the final result (what 8) arrives, after which progress messages (what 14) are
     * dropped; package-private, so same-package code may read or reset it.
     */
    boolean timedOut = false;

    /**
     * 处理器状态
     */
    private enum HandlerState {
        PREVIEW,// 开始预览
        SUCCESS,// 解码成功
        DONE,// 完成释放
        PAUSE,// 暂停
        ERROR // 解码失败
    }

    /**
     * The state starts at SUCCESS so that the first requestPreview made by start passes its guard;
     * the decode thread is created here but started only in start.
     */
    public CameraFaceHandler(ICameraView view) {
        this.view = view;
        this.callback = view.getFaceCallback();
        decodeThread = new DecodeThread(view);
        state = HandlerState.SUCCESS;
        cameraManager = view.getCameraManager();
        timedOut = false;
    }

    /**
     * 移除全部消息
     */
    private void removeAllMessages() {
        // Codes 11, 12, 13 and 15 are not removed; if still queued they are delivered, but after
        // quit the null callback means they reach no listener.
        removeMessages(5);
        removeMessages(8);
        removeMessages(2);
        removeMessages(3);
        removeMessages(0);
        removeMessages(9);
        removeMessages(14);
    }

    /**
     * 请求图片预览
     */
    private void requestPreview() {
        // Only SUCCESS or ERROR may issue a request; switching to PREVIEW blocks further requests
        // until a decode result (2 or 3) sets the state back.
        if (state == HandlerState.SUCCESS || state == HandlerState.ERROR) {
            state = HandlerState.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(),
                    0);
        }
    }

    public void quit() {
        Logs.d(TAG, "停止线程并退出");
        // The callback is cleared first so that messages handled after this point reach no
        // listener.
        callback = null;
        state = HandlerState.DONE;
        // 通知线程释放资源
        Message.obtain(decodeThread.getHandler(), 1)
                .sendToTarget();
        // Waits at most 500 ms for the decode thread to end; an interrupt is only logged, and
        // queued messages are still removed.
        try {
            decodeThread.join(500L);// 等待线程完成
        } catch (InterruptedException e) {
            Logs.d(TAG, "InterruptedException");
        }
        removeAllMessages();
    }

    public void start() {
        // The thread is started before the first request hands its handler to the camera manager.
        decodeThread.start();
        requestPreview();
    }

    /*
     * 处理messager
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 8: // 比对成功
                timedOut = true;
                ArrayList data = (ArrayList) message.obj;
                // 回调监听
                if (callback != null) {
                    callback.onResult(null, data);
                }
                return;
            case 2:// 解码成功
                Logs.d(TAG, "Decode SUCCEEDED");
                if (state == HandlerState.PAUSE) {
                    return;// 暂停
                }
                // Leaving the switch reaches requestPreview, so each decode result asks for the
                // next frame.
                state = HandlerState.SUCCESS;
                break;
            case 3:// 解码失败
                if (state == HandlerState.PAUSE) {
                    return;// 暂停
                }
                state = HandlerState.ERROR;
                break;
            // Only reaches requestPreview, which acts only if the state is SUCCESS or ERROR.
            case 5:
                break;
            case 14:
                if (timedOut) {
                    Logs.e(TAG, "已经超时");
                    return;
                }
                // 进度回调
                if (callback != null) {
                    callback.onProgress(message.arg1, message.arg2);
                }
                return;
            case 15: // 动作幅度过大
                // 回调监听
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_LIVE_OVER_MOTION);
                }
                return;
            case 11:      // 活体攻击
                // 回调监听
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_LIVE_HACK);
                }
                return;
            case 13:
                // 超时回调
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_TIME_OUT_NO_ACTION);
                }
                return;
            case 12:// 超时无人脸处理
                // 超时回调
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_TIME_OUT_NO_FACE);
                }
                return;
            default:
                Logs.d(TAG, "Unknown message: " + message.what);
                return;
        }
        requestPreview();
    }
}
