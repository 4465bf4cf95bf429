/*
 * Runs a FaceDetectHandler on a thread with its own Looper, so messages to that handler are
 * processed off the sender's thread. getHandler blocks until run has created the handler, so start
 * must be called first or getHandler waits forever.
 */
package com.meldavik.liveness.handler;

import android.os.Handler;
import android.os.Looper;

import com.meldavik.phoneface.ui.view.ICameraView;

import java.util.concurrent.CountDownLatch;

/**
 * 人脸检测线程：在自己的 Looper 上运行 FaceDetectHandler。
 */
public class DecodeThread extends Thread {

    private final ICameraView view;
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(ICameraView view) {
        this.view = view;
    }

    /** 等线程启动好后返回它的 Handler */
    public Handler getHandler() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the handler returned then may still be null.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new FaceDetectHandler(view);
        ready.countDown();
        Looper.loop();
    }
}
