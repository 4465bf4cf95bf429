package com.meldavik.liveness.handler;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldavik.Constants;
import com.meldavik.phoneface.common.executor.Executor;
import com.meldavik.phoneface.common.executor.ExecutorBuilder;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.yuvtorgb.ImageNdk;
import com.smartshino.face.FaceAttr;
import com.smartshino.face.SsDuck;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class FaceDetectHandler extends Handler {

    private static final String logTag = FaceDetectHandler.class.getSimpleName();
    private final CameraFaceHandler cameraHandler;
    private final byte[] syncLock = new byte[0];
    private Executor executor;
    private TimerThread timerThread;
    private CameraManager cameraManager;
    private CameraFaceConfig faceConfig;
    private CameraFaceCallback faceCallback;
    private ICameraView cameraView;
    /**
     * 检测窗口的大小
     */
    private int[] frameSize = new int[2];
    /**
     * 完整的一帧图像
     */
    private byte[] frameBuffer = null;
    private int[] stableAngles;
    private Result result = null;
    private int orientation;
    private SsDuck faceSdk;
    private long holdTimeMs = 0;
    private long holdTimeEyeMs = 0;
    Queue<Integer> xWindow = new LinkedList<>();
    Queue<Integer> yWindow = new LinkedList<>();
    static int shakeCacheNum = 7;
    static int shakeDegreeLimit = 70;
    double varianceX;
    double varianceY;
    byte[] cachedFrame = null;
    int bestEyeDegree = 0;
    int bestMouthDegree = 100;
    int bestYawDegree = 100;
    int bestNodDegree = 100;
    private int noFaceTimeMs;
    private boolean running = true;
    /**
     * 活体参数：连续多少帧通过才触发抓拍
     */
    private int stableFrameCount = 0;
    /**
     * 是否已采集完成
     */
    private boolean captureDone = false;
    /**
     * 是否已完成全部动作
     */
    private boolean captureReady = false;
    /**
     * 活体检测结束
     */
    private boolean finished = false;

    private boolean captured = false;

    /**
     * 是否开启防抖动检测
     */
    private boolean shakeDetectEnabled = false;
    /**
     * 当前动作
     */
    private int currentAction = -1;
    /**
     * 待检测动作序列
     */
    private List<Integer> actionQueue = new ArrayList<>();
    /**
     * 剩余超时时间（秒）
     */
    int timeoutRemaining;
    int timeoutTotal;
    /**
     * 一帧的检测耗时：毫秒
     */
    private long frameCostMs;
    private StringBuffer logBuffer = new StringBuffer();
    private int tooCloseCount = 0;
    private int tooFarCount = 0;
    private ArrayList<byte[]> capturedFrames = new ArrayList<>();
    private FaceAttr faceAttr = new FaceAttr();
    private long lastFaceTime = -1;
    private long lastActionTime = 0;
    private long maxTimeMs = 0;
    private long minTimeMs = 0;
    private long stepStartTime = -1;
    private Rect validRect = new Rect(60, 80, 420, 560);
    private Rect alternateRect = new Rect(80, 0, 560, 480);
    private int lastFaceId = -1;
    private int yawLimit = 7;
    private int pitchLimit = 7;
    private int rollLimit = 7;
    private boolean restartPending = false;
    boolean actionValid = true;
    private int hackCount = 0;
    private int occlusionCount = 0;

    DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int step100Count;
    private int step9Count;
    private int step10Count;
    private int step13Count;
    private int step1Count;
    private int step21Count;
    private int step2Count;
    private int step3Count;
    private int step4Count;
    private int step11Count;
    private int step5Count;
    private int step6Count;
    private int step7Count;
    private int step8Count;
    private int step12Count;

    /**
     * 方差: E[x^2] - E[x]^2
     *
     * @param queue 队列
     * @return 方差
     */
    private static double computeVariance(Queue<Integer> queue) {
        int count = queue.size();
        double sum = 0.0;
        double deviations = 0.0;
        for (Integer data : queue) {
            sum += data;
            deviations += data * data;
        }
        double avr = sum / count;
        return deviations / count - avr * avr;
    }

    /**
     * 检测是否保持左转头
     *
     * @param yaw 头部
     */
    private void checkYawLeft(int yaw) {

        if (yaw < -2) {
            return;
        }
        checkAngleSimple(yaw, faceConfig.getTurnLeftDegree(), "YawLeft");
    }

    /**
     * 检测动作幅度是否到位
     *
     * @param nod      当前值
     * @param thrdVale 阈值
     * @param turn     辅助值
     * @param logFlag  日志标识
     */
    private void checkAngleRange(int nod, int thrdVale, int turn, String logFlag) {
        Logs.d(logTag, logFlag + " 当前值======" + nod);
        if (stableFrameCount == 0) {
            stableFrameCount++;
            stableAngles[0] = nod;
            stableAngles[1] = nod;
            stableAngles[2] = turn;
            stableAngles[3] = turn;
            minTimeMs = maxTimeMs = System.currentTimeMillis();
        }

        int fabsNod, fabsTurn;
        long fabsTime;
        if (nod >= stableAngles[0]) {
            stableAngles[0] = nod;
            maxTimeMs = System.currentTimeMillis();
        } else if (nod <= stableAngles[1]) {
            stableAngles[1] = nod;
            minTimeMs = System.currentTimeMillis();
        }

        if (turn >= stableAngles[2]) {
            stableAngles[2] = turn;
        } else if (turn <= stableAngles[3]) {
            stableAngles[3] = turn;
        }

        fabsNod = stableAngles[0] - stableAngles[1];
        fabsTurn = stableAngles[2] - stableAngles[3];
        fabsTime = Math.abs(minTimeMs - maxTimeMs);

        if (fabsNod > thrdVale || fabsTurn > 50) {
            if (fabsTime > 3000) {
                Logs.e(logTag, logFlag + " fabsTime:" + fabsTime);
                stableFrameCount = 0;
                return;
            }
            Logs.i(logTag, logFlag + " threshold:" + thrdVale + " fabs：" + fabsNod + " fabsTime:" + fabsTime + "ms");
            stableFrameCount = 0;
            capturedFrames.add(cachedFrame == null ? frameBuffer.clone() : cachedFrame);
            bestYawDegree = 100;
            bestNodDegree = 100;
            resetAfterAction();
        }
    }

    /**
     * stableAngles[0] and [1] hold the largest and smallest values seen since the last reset, with
     * the time each was last set. The action passes when the spread exceeds degree and the two
     * extremes were reached at most 3000 ms apart. For example, with degree 15, going from 0 to 16
     * within 3 s passes. If the extremes are more than 3 s apart, tracking restarts from the next
     * frame.
     */
    private void checkAngleSimple(int angle, int degree, String logFlag) {
        Logs.d(logTag, logFlag + " 当前值======" + angle);

        if (stableFrameCount == 0) {
            stableFrameCount++;
            stableAngles[0] = angle;
            stableAngles[1] = angle;
            minTimeMs = maxTimeMs = System.currentTimeMillis();
        }

        // The else-if means a single frame moves at most one extreme. On the first frame, both
        // extremes equal angle and only the max time is refreshed.
        if (angle >= stableAngles[0]) {
            stableAngles[0] = angle;
            maxTimeMs = System.currentTimeMillis();
        } else if (angle <= stableAngles[1]) {
            stableAngles[1] = angle;
            minTimeMs = System.currentTimeMillis();
        }

        int  fabsAngle = stableAngles[0] - stableAngles[1];
        long fabsTime  = Math.abs(minTimeMs - maxTimeMs);

        if (fabsAngle > degree) {
            if (fabsTime > 3000) {
                Logs.e(logTag, logFlag + " fabsTime:" + fabsTime);
                stableFrameCount = 0;
                return;
            }
            Logs.i(logTag, logFlag + " threshold:" + degree + " fabs：" + fabsAngle + " fabsTime:" + fabsTime + "ms");
            stableFrameCount = 0;
            // cachedFrame is the best frame chosen by the action check, when one exists. Otherwise
            // a copy of the live buffer is stored, since the next frame overwrites it.
            capturedFrames.add(cachedFrame == null ? frameBuffer.clone() : cachedFrame);
            bestYawDegree = 100;
            bestNodDegree = 100;
            resetAfterAction();
        }
    }

    private void sleepMs(long timeMs) {
        try {
            Thread.sleep(timeMs);
        } catch (InterruptedException e) {
            Logs.e(logTag, "InterruptedException");
            e.printStackTrace();
        }
    }

    private void appendLog(String log) {
        if (faceConfig.isLog()) {
            Date date = new Date();
            // the timer thread logs too, and SimpleDateFormat is not thread-safe
            synchronized (timeFormat) {
                logBuffer.append(timeFormat.format(date) + "->" + log + "\n");
            }
        }
    }

    private void restartDetection(boolean enough) {
        if (enough) {
            if (System.currentTimeMillis() - lastFaceTime < noFaceTimeMs) {
                return;
            }
            lastFaceTime = System.currentTimeMillis();

            stableFrameCount = 0;
            Message.obtain(cameraHandler, 15).sendToTarget();
            resetCounters();
            restartPending = true;
        }
    }

    /**
     * Used when the liveness check is off: the fourth counted frame (stableFrameCount > 3) is
     * captured. data is the reused frameBuffer. finishDetection runs later in the same onFrame
     * call and consumes it before the next frame overwrites it. The 1 s sleep blocks this
     * handler's thread.
     */
    private void collectFrame(byte[] data) {
        stableFrameCount++;
        if (stableFrameCount > 3) {
            capturedFrames.add(data);
            sleepMs(1000);
            stableFrameCount = 0;
            captureDone = true;
            captureReady = true;
        }
    }

    /**
     * A null frame is not processed. After 30 ms, cameraHandler is sent what 3, the same message
     * the no-face path sends.
     */
    private void onFrame(byte[] data, final int width, final int height) {
        if (data == null) {
            Logs.e(logTag, "数据data为空");
            if (cameraHandler == null) {
                return;
            }
            sleepMs(30);
            Message message = Message.obtain(cameraHandler, 3);
            cameraHandler.sendMessage(message);
            return;
        }

        // Once restartPending is set, frames are dropped unless errorContinueDetect is on. Nothing
        // in this class clears it.
        if (restartPending && !faceConfig.isErrorContinueDetect()) {
            return;
        }

        if (detectFace(data, width, height)) {
            appendLog("人脸进入，检测到人脸！");
            Logs.i(logTag, "FaceId = " + faceAttr.getFaceId());
            // A face id different from the one recorded at the last liveness capture counts as a
            // different person when isDetectFaceId is on.
            if (lastFaceId != -1 && lastFaceId != faceAttr.getFaceId()) {
                if (faceConfig.isDetectFaceId()) {
                    Logs.e(logTag, "FaceId变化...");
                    restartPending = true;
                    Message.obtain(cameraHandler, 15).sendToTarget();
                    resetCounters();
                    if (!faceConfig.isErrorContinueDetect()) {
                        return;
                    }
                }
            }
            // checkFace may mark all actions done. finishDetection must run after it in the same
            // call, while frameBuffer still holds this frame.
            checkFace();
            finishDetection();
            lastFaceTime = System.currentTimeMillis();
            lastActionTime = lastFaceTime;
        } else { // 正在找脸
            Logs.d(logTag, "正在找脸！");
            sleepMs(30);
            appendLog("人脸离开，或未检测到人脸！");
            holdTimeMs = 0;
            enterStep(11);
            actionValid = true;
            // Only after a first capture does losing the face trigger a restart. Restarts are also
            // throttled to one per noFaceTimeMs since the last face.
            restartDetection(captured);
            if (cameraHandler != null) {
                Message.obtain(cameraHandler, 3).sendToTarget();
            }
        }
    }

    /**
     * nv21 to 24
     *
     * @param yuvData nv21
     * @param rgb     rgb24
     * @param wh      wh[0] width  wh[1] height
     */
    private void rotateToRgb(byte[] yuvData, byte[] rgb, int[] wh) {
        Logs.e(logTag, "DoRotate旋转前宽：" + frameSize[0] + ",高：" + frameSize[1]);
        long t1 = System.currentTimeMillis();
        if (GingerbreadOpenCameraInterface.sCameraId == 0) {
            switch (cameraManager.getOrientation()) {
            case 0:
                ImageNdk.nativeNV21ToBGR24(yuvData, rgb, wh, 0);
                validRect = alternateRect;
                break;
            case 90:
                ImageNdk.nativeNV21ToBGR24(yuvData, rgb, wh, 90);
                break;
            case 180:
                ImageNdk.nativeNV21ToBGR24(yuvData, rgb, wh, 180);
                validRect = alternateRect;
                break;
            case 270:
                ImageNdk.nativeNV21ToBGR24(yuvData, rgb, wh, 270);
                break;
            default:
                break;
            }
            Logs.d(logTag, "decodeArray:orientation=" + orientation);

        } else { // 前置摄像头
            switch (cameraManager.getOrientation()) {
            case 0:
                ImageNdk.nativeNV21ToBGR24(yuvData, rgb, wh, 0);
                validRect = alternateRect;
                break;
            case 90:
                ImageNdk.nativeNV21ToBGR24(yuvData, rgb, wh, 270);
                break;
            case 180:
                ImageNdk.nativeNV21ToBGR24(yuvData, rgb, wh, 180);
                validRect = alternateRect;
                break;
            case 270:
                ImageNdk.nativeNV21ToBGR24(yuvData, rgb, wh, 90);
                break;
            default:
                break;
            }
            Logs.d(logTag, "decodeArray:orientation=" + cameraManager.getOrientation());

        }
        faceSdk.Alginit(wh[0], wh[1]);
        Logs.i(logTag, "nv21ToRGB24花费时间 " + (System.currentTimeMillis() - t1) + "ms");
    }

    /**
     * 检测是否低头
     *
     * @param value 头部
     */
    private void checkNodDown(int[] value) {
        if (value[1] > 2) {
            return;
        }
        checkAngleSimple(value[1], faceConfig.getNodDownDegree(), "NodDown");
    }

    /**
     * 稳定检测
     *
     * @param turned x坐标
     * @param nod    y坐标
     * @return 稳定返回true 否则返回fasle
     */
    private boolean checkStable(int turned, int nod) {
        if (!shakeDetectEnabled) {
            return true;
        }
        xWindow.offer(turned);
        yWindow.offer(nod);
        if (xWindow.size() > shakeCacheNum) {
            varianceX = computeVariance(xWindow);
            varianceY = computeVariance(yWindow);
            Logs.e(logTag, "x方差：" + varianceX);
            Logs.e(logTag, "y方差：" + varianceY);
            xWindow.remove();
            yWindow.remove();
            if (varianceX > shakeDegreeLimit || varianceY > shakeDegreeLimit) {
                Logs.w(logTag, "请不要晃动");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses xWindow alone and shares it with checkStable. yWindow is not advanced here.
     */
    private boolean checkStableSingle(int value) {
        if (!shakeDetectEnabled) {
            return true;
        }
        xWindow.offer(value);
        if (xWindow.size() > shakeCacheNum) {
            double varX = computeVariance(xWindow);
            Logs.e(logTag, "方差：" + varX);
            xWindow.remove();
            if (varX > shakeDegreeLimit) {
                Logs.w(logTag, "请不要晃动");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 通用接口方法
     *
     * @param situtation 编号
     * @param output     返回值
     * @return true 调用接口成功 false 接口调用失败
     */
    private boolean checkIso(int situtation, int[] output) {
        int result = faceSdk.SsMobiIsoGo(situtation, output, 0, SsDuck.ENV_SET);
        return result >= 0;
    }

    private void cacheFrame() {
        byte[] temp = new byte[frameBuffer.length];
        System.arraycopy(frameBuffer, 0, temp, 0, frameBuffer.length);
        cachedFrame = temp;
    }

    /**
     * 检测是否转头到位
     *
     * @param yaw 角度
     */
    private void checkYawRight(int yaw) {
        if (yaw > 2) {
            return;
        }
        checkAngleSimple(yaw, faceConfig.getTurnRightDegree(), "YawRight");
    }

    /**
     * 检测是否抬头
     *
     * @param value 头部
     */
    private void checkNodUp(int[] value) {
        if (value[1] < -2) {
            return;
        }
        checkAngleSimple(value[1], faceConfig.getNodUpDegree(), "NodUp");
    }

    /**
     * frameBuffer is sized from the first frame only, at 3 bytes per pixel: 640x480 gives 921600
     * bytes. Later frames are assumed to be the same size.
     */
    private boolean detectFace(byte[] data, int width, int height) {
        boolean findFace = false;
        frameSize[0] = width;
        frameSize[1] = height;
        long begin = System.currentTimeMillis();
        if (frameBuffer == null) {
            frameBuffer = new byte[width * height * 3];
        }
        rotateToRgb(data, frameBuffer, frameSize);
        int face = detectFrame();
        frameCostMs = System.currentTimeMillis() - begin;
        boolean enough;
        if (face > 0) {
            enough = checkAllAttributes();
        } else {
            enough = false;
        }
        if (face > 0 && enough) {
            findFace = true;
        }
        return findFace;
    }

    private void notifyTake() {
        stepStartTime = System.currentTimeMillis();
        if (faceCallback != null) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    faceCallback.onTake();
                }
            });
        }
    }

    /**
     * 动作序列式检测
     */
    private void checkAction() {
        tooCloseCount = 0;
        tooFarCount = 0;
        if (faceConfig.isCheckLive()) {
            if (actionValid) {
                enterStep(currentAction);
            }
            switch (currentAction) {
            case 1: // 闭眼
                checkCloseEye();
                break;
            case 2: // 张嘴
                checkOpenMouth();
                break;
            case 3: // 转头
                checkTurn();
                break;
            case 4: // 点头
                checkNod();
                break;
            case 12: // 静默活体
                checkLiveness();
                break;
            case 5:
                checkYawLeft(faceAttr.getYawDegree());
                break;
            case 6:
                checkYawRight(faceAttr.getYawDegree());
                break;
            case 7:
                checkNodUp(faceAttr.getHeadPosition());
                break;
            case 8:
                checkNodDown(faceAttr.getHeadPosition());
                break;
            default:
                break;
            }

        } else {
            enterStep(-2);
            collectFrame(frameBuffer);
        }
    }

    /**
     * 活体反馈消息
     *
     * @param step 动作编号
     */
    private void notifyLiving(final int step) {
        if (faceCallback != null && cameraHandler != null) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    faceCallback.onLiving(step);
                }
            });
        }
    }

    /**
     * 闭眼检测
     */
    private void checkCloseEye() {
        int nod = faceAttr.getEyeDegree();
        int eyesDegree = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree();
        int turned = faceAttr.getYawDegree();
        int noded = faceAttr.getPitchDegree();
        int roll = faceAttr.getRollDegree();
        int[] rect = faceAttr.getFaceRect();

        appendLog("正在检测动作：1 -----------------");
        appendLog("eye:" + (eyesDegree) + " yaw:" + turned + " pitch:" + noded + " roll:" + roll);
        appendLog("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        Logs.i(logTag, "nod:" + noded);
        if (turned <= -yawLimit || turned >= yawLimit) {
            Logs.e(logTag, "转头角度大 yaw:" + turned);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            xWindow.clear();
            yWindow.clear();
            holdTimeEyeMs = 0;
            actionValid = false;
        } else if (noded < -pitchLimit || noded >= pitchLimit) {
            Logs.e(logTag, "点头角度大 pitch:" + noded);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            xWindow.clear();
            yWindow.clear();
            holdTimeEyeMs = 0;
            actionValid = false;
        } else if (roll <= -rollLimit || roll >= rollLimit) {
            Logs.e(logTag, "歪头角度大 roll:" + roll);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            xWindow.clear();
            yWindow.clear();
            holdTimeEyeMs = 0;
            actionValid = false;
        } else {

            actionValid = true;
            holdTimeEyeMs += frameCostMs;
            if (holdTimeEyeMs < 1000) {
                return;
            }
            if (!checkStable(faceAttr.getFacePoints()[69 * 2], faceAttr.getFacePoints()[69 * 2 + 1])) {
                stableFrameCount = 0;
                appendLog("晃动... x方差：" + varianceX + " y方差：" + varianceY);
                return;
            }
            // Keeps the frame with the largest eye value, provided the eye value is at most 50.
            if (eyesDegree > bestEyeDegree && nod <= 50) {
                Logs.i(logTag, "抓怕 eyesDegree:" + eyesDegree);
                cacheFrame();
                bestEyeDegree = eyesDegree;
            }

            Logs.i(logTag, "closeEye当前值======" + nod);
            Logs.i(logTag, "closeEye眼皮差值：" + eyesDegree);
            int sum = eyesDegree + nod;
            Logs.i(logTag, "closeEye和：" + sum);

            // The closed-eye check measures the spread of eye values plus eye degree. The eye
            // degree's own spread is the second tracked value.
            checkAngleRange(sum, faceConfig.getCloseEyeDegree(), nod, "CloseEye");
        }
    }

    /**
     * A step's callback fires only on its first entry. Repeated frames in the same step stay
     * silent until a counter reset. Prompt steps (9, 10, 11, 13, 21) and action steps clear each
     * other's counters, so switching back and forth notifies again.
     */
    private void enterStep(int actionId) {
        switch (actionId) {
        case 1:
            resetStepCounters();
            if (step1Count == 0) {
                notifyLiving(actionId);
            }
            step1Count++;
            break;
        case 2:
            resetStepCounters();
            if (step2Count == 0) {
                notifyLiving(actionId);
            }
            step2Count++;
            break;
        case 3:
            resetStepCounters();
            if (step3Count == 0) {
                notifyLiving(actionId);
            }
            step3Count++;
            break;
        case 4:
            resetStepCounters();
            if (step4Count == 0) {
                notifyLiving(actionId);
            }
            step4Count++;
            break;
        case 5:
            resetStepCounters();
            if (step5Count == 0) {
                notifyLiving(actionId);
            }
            step5Count++;
            break;
        case 6:
            resetStepCounters();
            if (step6Count == 0) {
                notifyLiving(actionId);
            }
            step6Count++;
            break;
        case 7:
            resetStepCounters();
            if (step7Count == 0) {
                notifyLiving(actionId);
            }
            step7Count++;
            break;
        case 8:
            resetStepCounters();
            if (step8Count == 0) {
                notifyLiving(actionId);
            }
            step8Count++;
            break;
        case 9:
            resetCounters();
            step100Count = 0;
            step10Count = 0;
            step13Count = 0;
            if (step9Count == 0) {
                notifyLiving(actionId);
            }
            step9Count++;
            break;
        case 10:
            resetCounters();
            step100Count = 0;
            step9Count = 0;
            step13Count = 0;
            if (step10Count == 0) {
                notifyLiving(actionId);
            }
            step10Count++;
            break;
        case 11:
            resetCounters();
            step100Count = 0;
            step9Count = 0;
            step10Count = 0;
            step13Count = 0;
            if (step11Count == 0) {
                notifyLiving(actionId);
            }
            step11Count++;
            break;
        case 12:
            resetStepCounters();
            if (step12Count == 0) {
                notifyLiving(actionId);
            }
            step12Count++;
            break;
        case 13:
            resetCounters();
            step100Count = 0;
            step9Count = 0;
            step10Count = 0;
            step21Count = 0;
            if (step13Count == 0) {
                notifyLiving(actionId);
            }
            step13Count++;
            break;
        case 21:
            resetCounters();
            step100Count = 0;
            step9Count = 0;
            step10Count = 0;
            step13Count = 0;
            if (step21Count == 0) {
                notifyLiving(actionId);
            }
            step21Count++;
            break;
        case 100:
            step9Count = 0;
            step10Count = 0;
            if (step100Count == 0) {
                notifyLiving(actionId);
            }
            step100Count++;
            break;
        default:
            break;
        }
    }

    /**
     * 检测活体
     *
     * @return 返回检索到的人脸数
     */
    private int detectFrame() {
        long begin = System.currentTimeMillis();
        long t1 = System.currentTimeMillis();
        int tcInt = faceSdk.SsMobiFrame(frameBuffer, 1, SsDuck.ENV_SET);
        Logs.d(logTag, "tcInt=" + tcInt);
        long t2 = System.currentTimeMillis();
        Logs.e(logTag, "SsMobiFrame接口: " + tcInt + " 花费时间" + (t2 - t1) + "ms");
        Logs.d(logTag, "单帧时间: " + (t2 - begin) + "ms");
        return tcInt;
    }

    private void checkNod() {
        int eyesDegree = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree();
        int turned = faceAttr.getYawDegree();
        int noded = faceAttr.getPitchDegree();
        int[] rect = faceAttr.getFaceRect();
        int mouth = faceAttr.getMouthDegree();
        appendLog("正在检测动作：8 eye:" + (eyesDegree) + " turn:" + turned + " nod:" + noded);
        appendLog("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);

        // While nodding, only the horizontal position of landmark 69 must stay steady.
        if (!checkStableSingle(faceAttr.getFacePoints()[69 * 2])) {
            Logs.w("NOD", "请不要左右转头");
            appendLog("请不要左右转头");
            stableFrameCount = 0;
            return;
        }
        int fabsDegree = Math.abs(noded);

        // Best frame for the final photo: frames with |pitch| at most 3 are preferred, and among
        // those the one with the largest eye value. Otherwise the frame with the smallest |pitch|
        // is kept, and on a tie the latest.
        if (fabsDegree <= 3 && bestNodDegree <= 3) {
            if (eyesDegree > bestEyeDegree) {
                cacheFrame();
                bestNodDegree = fabsDegree;
                bestEyeDegree = eyesDegree;
            }
        } else if (fabsDegree <= 3 && bestNodDegree > 3) {
            cacheFrame();
            bestNodDegree = fabsDegree;
            bestEyeDegree = eyesDegree;
        } else if (fabsDegree > 3 && bestNodDegree > 3) {
            if (fabsDegree < bestNodDegree) {
                cacheFrame();
                bestNodDegree = fabsDegree;
                bestEyeDegree = eyesDegree;
            } else if (fabsDegree == bestNodDegree) {
                cacheFrame();
                bestNodDegree = fabsDegree;
                bestEyeDegree = eyesDegree;
            }
        }

        // The nod threshold comes from getNodUpDegree.
        checkAngleSimple(faceAttr.getPitchDegree(), faceConfig.getNodUpDegree(), "Nod");
    }

    private void checkOpenMouth() {
        int eyesDegree = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree();
        int eyeDegree = faceAttr.getEyeDegree();
        int turned = faceAttr.getYawDegree();
        int noded = faceAttr.getPitchDegree();
        int mouth = faceAttr.getMouthDegree();
        int roll = faceAttr.getRollDegree();
        int[] rect = faceAttr.getFaceRect();
        appendLog("正在检测动作：2 -----------------");
        appendLog("eye:" + eyesDegree + " mou:" + mouth + " yaw:" + turned + " pitch:" + noded + " roll:" + roll);
        appendLog("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        Logs.i(logTag, "face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        Logs.i(logTag, "nod:" + noded);

        if (turned <= -yawLimit || turned >= yawLimit) {
            Logs.e(logTag, "转头角度大 turened:" + turned);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            xWindow.clear();
            yWindow.clear();
            actionValid = false;
        } else if (noded < -pitchLimit || noded >= pitchLimit) {
            Logs.e(logTag, "点头角度大 noded:" + noded);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            xWindow.clear();
            yWindow.clear();
            actionValid = false;
        } else if (roll <= -rollLimit || roll >= rollLimit) {
            Logs.e(logTag, "歪头角度大 roll:" + roll);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            xWindow.clear();
            yWindow.clear();
            actionValid = false;
        } else {
            actionValid = true;
            if (!checkStable(faceAttr.getFacePoints()[69 * 2], faceAttr.getFacePoints()[69 * 2 + 1])) {
                appendLog("晃动... x方差：" + varianceX + " y方差：" + varianceY);
                stableFrameCount = 0;
                return;
            }
            Logs.i(logTag, "openMouth eyeDegress:" + eyesDegree);
            // Caches frames where the eyes are more open and the mouth is either less open than
            // the best so far or below 15.
            if (eyesDegree > bestEyeDegree && mouth < bestMouthDegree) {
                Logs.i(logTag, "抓怕 eyesDegree:" + eyesDegree);
                Logs.i(logTag, "抓怕 mouthDegree:" + mouth);
                cacheFrame();
                bestEyeDegree = eyesDegree;
                bestMouthDegree = mouth;
            } else if (eyesDegree > bestEyeDegree && mouth < 15) {
                Logs.i(logTag, "抓怕 eyesDegree:" + eyesDegree);
                Logs.i(logTag, "抓怕 mouthDegree:" + mouth);
                cacheFrame();
                bestEyeDegree = eyesDegree;
                bestMouthDegree = mouth;
            }
            checkAngleSimple(mouth, faceConfig.getOpenMouthDegree(), "OpenMouth");
        }
    }

    private void checkTurn() {
        int eyesDegree = faceAttr.getLeftEyeDegree() + faceAttr.getRightEyeDegree();
        int turned = faceAttr.getYawDegree();
        int nodded = faceAttr.getPitchDegree();
        int[] rect = faceAttr.getFaceRect();
        int mouth = faceAttr.getMouthDegree();
        appendLog("正在检测动作：7 eye:" + (eyesDegree) + " turn:" + turned + " nod:" + nodded);
        appendLog("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);

        // While turning, only the vertical position of landmark 69 must stay steady.
        if (!checkStableSingle(faceAttr.getFacePoints()[69 * 2 + 1])) {
            Logs.w("YAW", "请不要上下点头");
            appendLog("请不要上下点头");
            stableFrameCount = 0;
            return;
        }
        int fabsDegree = Math.abs(turned);
        // Same preference as checkNod, using |yaw|. On a tie above 3, the larger eye value wins.
        if (fabsDegree <= 3 && bestYawDegree <= 3) {
            if (eyesDegree > bestEyeDegree) {
                cacheFrame();
                bestYawDegree = fabsDegree;
                bestEyeDegree = eyesDegree;
                Logs.i(logTag, "cache turn:" + fabsDegree + " eye:" + eyesDegree);
            }
        } else if (fabsDegree <= 3 && bestYawDegree > 3) {
            cacheFrame();
            bestYawDegree = fabsDegree;
            bestEyeDegree = eyesDegree;
            Logs.i(logTag, "cache turn:" + fabsDegree + " eye:" + eyesDegree);
        } else if (fabsDegree > 3 && bestYawDegree > 3) {
            if (fabsDegree < bestYawDegree) {
                cacheFrame();
                bestYawDegree = fabsDegree;
                bestEyeDegree = eyesDegree;
                Logs.i(logTag, "cache turn:" + fabsDegree + " eye:" + eyesDegree);
            } else if (fabsDegree == bestYawDegree) {
                if (eyesDegree > bestEyeDegree) {
                    cacheFrame();
                    bestYawDegree = fabsDegree;
                    bestEyeDegree = eyesDegree;
                    Logs.i(logTag, "cache turn:" + fabsDegree + " eye:" + eyesDegree);
                }
            }
        }

        // The turn threshold comes from getTurnLeftDegree.
        checkAngleSimple(faceAttr.getYawDegree(), faceConfig.getTurnLeftDegree(), "Yaw");
    }

    /**
     * After any step change (stepStartTime set), checks pause for 1000 ms so the user can react.
     * The face box must lie wholly inside validRect, and the eye spacing must be within range,
     * before the current action is checked.
     */
    private void checkFace() {
        result = new Result("FIND_FACE", null);
        int maxDistance = faceConfig.getDistanceEyesMax();
        int minDistance = faceConfig.getDistanceEyesMin();
        double distanceEyes = eyeDistance();

        if (stepStartTime != -1) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - stepStartTime < 1000) {
                return;
            } else {
                stepStartTime = -1;
            }
        }
        Logs.i(logTag, "distanceEyes=" + distanceEyes);

        int[] rect = faceAttr.getFaceRect();
        android.graphics.Rect rect1 = new android.graphics.Rect(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
        if (!validRect.contains(rect1)) {
            if (cameraHandler != null) {
                enterStep(11);
            }
            holdTimeMs = 0;
            xWindow.clear();
            yWindow.clear();
            return;
        }
        // A larger eye spacing means the face is too close. Three frames out of range are needed
        // before the prompt. checkAction zeroes both counts, so they only accumulate across frames
        // until an in-range frame arrives.
        if (distanceEyes > maxDistance) {
            tooCloseCount++;
            if (tooCloseCount >= 3) {
                stableFrameCount = 0;
                stepStartTime = System.currentTimeMillis();
                enterStep(10);
            }
            appendLog("过近...");
            appendLog("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        } else if (distanceEyes < minDistance) {
            tooFarCount++;
            if (tooFarCount >= 3) {
                stableFrameCount = 0;
                stepStartTime = System.currentTimeMillis();
                enterStep(9);
            }
            appendLog("过远...");
            appendLog("face rect x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        } else {
            checkAction();
        }
    }

    /**
     * Requires a level head. The pose must then be held for 600 ms of summed detection time and
     * pass the shake check. With occlusion detection on, 10 clear frames are needed. Eye and mouth
     * values must then be low, and 3 frames must pass the hack check, before a capture.
     */
    private void checkLiveness() {
        int eyesDegree = faceAttr.getEyeDegree();
        int mouth = faceAttr.getMouthDegree();
        int turned = faceAttr.getYawDegree();
        int noded = faceAttr.getPitchDegree();
        int roll = faceAttr.getRollDegree();
        int confidence = faceAttr.getConfidence();
        Logs.d(logTag, "confidence=" + confidence);
        Logs.d(logTag, "closeEye当前值======" + eyesDegree);
        Logs.d(logTag, "mouthDegree当前值======" + mouth);
        Logs.d(logTag, "turnedDegree当前值======" + turned);
        Logs.d(logTag, "nodDegree当前值======" + noded);
        Logs.d(logTag, "rollDegree当前值======" + roll);
        Logs.i(logTag, "default confidence:" + faceConfig.getConfidence());
        if (turned <= -yawLimit || turned >= yawLimit) {
            Logs.e(logTag, "转头角度大 yaw:" + turned);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            holdTimeMs = 0;
            xWindow.clear();
            yWindow.clear();
            actionValid = false;
        } else if (noded < -pitchLimit || noded >= pitchLimit) {
            Logs.e(logTag, "点头角度大 pitch:" + noded);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            holdTimeMs = 0;
            xWindow.clear();
            yWindow.clear();
            actionValid = false;
        } else if (roll <= -rollLimit || roll >= rollLimit) {
            Logs.e(logTag, "歪头角度大 roll:" + roll);
            stableFrameCount = 0;
            stepStartTime = System.currentTimeMillis();
            enterStep(21);
            holdTimeMs = 0;
            xWindow.clear();
            yWindow.clear();
            actionValid = false;
        } else {
            actionValid = true;
            holdTimeMs += frameCostMs;
            if (holdTimeMs < 600) {
                return;
            }
            if (!checkStable(faceAttr.getFacePoints()[69 * 2], faceAttr.getFacePoints()[69 * 2 + 1])) {
                stableFrameCount = 0;
                appendLog("晃动... x方差：" + varianceX + " y方差：" + varianceY);
                return;
            }
            if (faceConfig.isOcclusionDetect()) { // 检测是否戴墨镜
                Logs.i(logTag, "检测遮挡...");
                checkIso(10009, faceAttr.getOcclusionArray());
                Logs.i(logTag, "Occlusion score:" + faceAttr.getOcclusion());
                Logs.i(logTag, "Occlusion1 score:" + faceAttr.getOcclusion1());
                Logs.i(logTag, "Occlusion2 score:" + faceAttr.getOcclusion2());
                appendLog("Occlusion score: [" + faceAttr.getOcclusion() + ", " + faceAttr.getOcclusion1() + ", "
                            + faceAttr.getOcclusion2() + "]");
                // A high score restarts the 10-frame clear count, so only consecutive clear frames
                // reach the capture step.
                if (faceAttr.getOcclusion2() > 50) {
                    stableFrameCount = 0;
                    Logs.e(logTag, "戴墨镜：" + faceAttr.getOcclusion2());
                    enterStep(13);
                    actionValid = false;
                    occlusionCount = 0;
                    return;
                } else {
                    occlusionCount++;
                    if (occlusionCount < 10) {
                        Logs.w(logTag, "Occlusion 未超过遮挡次数");
                        return;
                    }
                }
            }

            if (eyesDegree > 50 || mouth >= 15) {
                return;
            }
            long t1 = System.currentTimeMillis();
            if (faceConfig.isHackDetect()) { // 活体检测参数
                checkIso(10008, faceAttr.getHackArray());
                Logs.i(logTag, "Hack时间：" + (System.currentTimeMillis() - t1) + "ms");
                Logs.i(logTag, "Hack score:" + faceAttr.getHack());
                Logs.i(logTag, "Hack1 score:" + faceAttr.getHack1());
                Logs.i(logTag, "Hack2 score:" + faceAttr.getHack2());
                appendLog("Hack score: [" + faceAttr.getHack() + ", " + faceAttr.getHack1() + ", " + faceAttr.getHack2()
                            + "]");

                if (faceAttr.getHack() >= faceConfig.getHackThreshold()) {
                    stableFrameCount = 0;
                    hackCount++;
                    // After more than 20 failing frames, what 11 is sent on every further failing
                    // frame. hackCount is never reset here.
                    if (hackCount > 20) {
                        Message.obtain(cameraHandler, 11).sendToTarget();
                    }
                } else {
                    stableFrameCount++;
                }
            } else {
                stableFrameCount++;
            }
            if (stableFrameCount > 2) {
                // A copy is stored because frameBuffer is overwritten by the next frame.
                byte[] rect = new byte[frameBuffer.length];
                System.arraycopy(frameBuffer, 0, rect, 0, frameBuffer.length);
                capturedFrames.add(rect);
                resetAfterAction();
                lastFaceId = faceAttr.getFaceId();
                // The first capture records that a face was captured and starts the per-action
                // timeout.
                if (!captured) {
                    captured = true;
                    startTimer();
                }
            }
        }
    }

    /**
     * Landmarks are stored as interleaved x,y pairs, so point n sits at [2n] and [2n+1]. Points
     * (100,200) and (160,200) give 60.
     */
    private double eyeDistance() {
        int[] faceVector = faceAttr.getFacePoints();
        return Math.sqrt(
                    (faceVector[52 * 2] - faceVector[55 * 2]) * (faceVector[52 * 2] - faceVector[55 * 2])
                        + (faceVector[52 * 2 + 1] - faceVector[55 * 2 + 1])
                        * (faceVector[52 * 2 + 1] - faceVector[55 * 2 + 1]));
    }

    /**
     * The queries stop at the first failure. Arrays not yet queried keep the previous frame's
     * values, and the frame counts as no face.
     */
    private boolean checkAllAttributes() {
        return checkIso(1, faceAttr.getFaceRect())
                    && checkIso(4, faceAttr.getFaceIdArray())
                    && checkIso(10006, faceAttr.getFacePoints())
                    && checkIso(10, faceAttr.getEyeArrayDegree())
                    && checkIso(6, faceAttr.getEyesArrayDegree())
                    && checkIso(8, faceAttr.getMouthArrayDegree())
                    && checkIso(0, faceAttr.getHeadPosition());
    }

    private void resetActionQueue() {
        actionQueue.clear();
        // Action 12 (silent liveness) always runs first. The configured actions follow in their
        // list order.
        actionQueue.add(12);
        actionQueue.addAll(faceConfig.getCheckActionList());
        currentAction = actionQueue.get(0);
    }

    private void resetCounters() {
        step1Count = 0;
        step5Count = 0;
        step6Count = 0;
        step2Count = 0;
        step4Count = 0;
        step7Count = 0;
        step8Count = 0;
        step3Count = 0;
        step100Count = 0;
        step12Count = 0;
    }

    /**
     * Drops the finished head. Returns true when nothing is left, including when the list was
     * already empty.
     */
    private boolean advanceAction() {
        if (!actionQueue.isEmpty()) {
            actionQueue.remove(0);
        }
        return actionQueue.isEmpty();
    }

    private synchronized void startTimer() {
        // stopTimer sets timeoutRemaining to -1. If captured is false, or actived is not 0, 1 or
        // 2, the value stays at -1. The new thread then sends only its first what-14 message and
        // exits without counting down.
        stopTimer();
        // Once every action is done, no timer is restarted. The countdown that stopTimer just
        // cancelled stays stopped.
        if (captureDone && captureReady) {
            return;
        }
        if (captured) {
            Logs.d(logTag, "onTimerAction开始计时！");
            faceConfig.getAction();
            int actived = faceConfig.getActived();
            int time = (int) faceConfig.getTimeoutS();
            if (actived == 0 || actived == 1 || actived == 2) {
                timeoutRemaining = time;
                timeoutTotal = time;
            }
        }
        timerThread = new TimerThread();
        timerThread.start();
    }

    private final class TimerThread extends Thread {

        private volatile boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            super.run();
            if (cameraHandler == null) {
                Logs.e(logTag, "fragment.getHandler()为空");
                return;
            }
            Message message = cameraHandler.obtainMessage();
            message.what = 14;
            message.arg1 = timeoutRemaining;
            message.arg2 = timeoutTotal;
            cameraHandler.sendMessage(message);
            synchronized (syncLock) {
                // The countdown posts arg1 = timeoutRemaining once a second. With a total of 30,
                // it posts 30 at start, 29 after one second, and 0 after 30 seconds. After 31
                // seconds it posts -1 with what 12 or 13, and the loop then ends.
                while (timeoutRemaining >= 0) {
                    Logs.e(logTag, "TimerActionAsyncTask... " + cancelled);
                    // cancelled is checked before and after the sleep, so a cancel during the
                    // one-second wait stops the thread before it sends another message.
                    if (cancelled) {
                        Logs.d(logTag, "timerActionCancel停止超时检测");
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logs.e(logTag, "InterruptedException");
                        e.printStackTrace();
                    } catch (Exception e) {
                        Logs.e(logTag, "Exception");
                        e.printStackTrace();
                    }
                    if (cancelled) {
                        Logs.d(logTag, "timerActionCancel停止超时检测");
                        break;
                    }
                    Message message1 = cameraHandler.obtainMessage();
                    message1.what = 14;
                    timeoutRemaining = timeoutRemaining - 1;
                    message1.arg1 = timeoutRemaining;
                    message1.arg2 = timeoutTotal;
                    if (timeoutRemaining <= -1) {
                        // lastActionTime is refreshed on every frame that passes detectFace. A
                        // passing frame within the last 500 ms means a face was present but the
                        // actions were not completed (13). Otherwise no face was seen (12).
                        if (System.currentTimeMillis() - lastActionTime < 500) {
                            message1.what = 13;
                            appendLog("超时，未配合动作");
                        } else {
                            message1.what = 12;
                            appendLog("超时，未检测到人脸");
                        }
                    }
                    cameraHandler.sendMessage(message1);
                }
            }
        }
    }

    private void resetStepCounters() {
        step10Count = 0;
        step9Count = 0;
        step11Count = 0;
        step13Count = 0;
        step21Count = 0;
    }

    private void saveLog() {
        if (faceConfig.isLog()) {
            FileUtils.writeFile(SsDuck.MELDAVIK_FACE_DIR + "ECFaceLOG.txt", logBuffer.toString());
        }
    }

    /**
     * what 2 is sent on every passing frame. The rest runs only once result is set and all actions
     * are done.
     */
    private void finishDetection() {
        if (cameraHandler != null) {
            Message.obtain(cameraHandler, 2).sendToTarget();
        }
        if (result == null) {
            return;
        }
        if (!captureDone || !captureReady) { // 未完成指定动作
            return;
        }
        // finished is set before the empty check. From here on, handleMessage drops frames even if
        // no image was captured, so nothing adds to capturedFrames after it is nulled.
        finished = true;
        enterStep(100);
        stopTimer();

        if (capturedFrames.size() <= 0) {
            Logs.e(logTag, "采集图片数据失败");
            return;
        }

        int write = faceConfig.getImgWidth();
        int high = faceConfig.getImgHeight();
        // A centred crop of at most the configured size. A 480x640 frame with a 480x480 target
        // crops at x 0, y 320 - 240 = 80. The JPEG buffer is sized like the raw crop.
        int twrite = frameSize[0] < write ? frameSize[0] : write;
        int thigh = frameSize[1] < high ? frameSize[1] : high;
        int bufferWrite = twrite * thigh * 3;
        byte[] rgb24 = new byte[bufferWrite];
        byte[] jpeg = new byte[bufferWrite];
        List<byte[]> bytesList = new ArrayList<>();
        long t1 = System.currentTimeMillis();
        for (int i = 0; i < capturedFrames.size(); i++) {
            if (capturedFrames.get(i) == null) {
                continue;
            }
            int tempHigh = frameSize[1] / 2 - thigh / 2;
            int[] buffer = new int[] { frameSize[0] / 2 - twrite / 2, tempHigh < 0 ? 0 : tempHigh, twrite, thigh };
            faceSdk.CropImg(rgb24, buffer, capturedFrames.get(i), frameSize[0], frameSize[1], 0, SsDuck.ENV_SET);
            ImageNdk.BGR24ToRGB24(rgb24);
            int len = faceSdk.RgbToJpg(rgb24, twrite, thigh, jpeg, 0, faceConfig.getImgCompress());
            byte[] bytes = new byte[len];
            System.arraycopy(jpeg, 0, bytes, 0, len);

            bytesList.add(bytes);
        }
        long t2 = System.currentTimeMillis();
        Logs.d(logTag, "转化图像花费时间 " + (t2 - t1) + " ms");

        Message.obtain(cameraHandler, 8, bytesList).sendToTarget();
        stableFrameCount = 0;

        captureDone = false;
        captureReady = false;

        appendLog("活体检测完成！");
        if (capturedFrames != null) {
            capturedFrames.clear();
            capturedFrames = null;
        }
        result = null;

    }

    /**
     * Completing an action clears step counters, notifies onTake (which also starts the 1 s pause
     * in checkFace) and advances the queue. When the queue empties, capture is marked done.
     */
    private void resetAfterAction() {
        resetCounters();
        notifyTake();
        if (advanceAction()) {
            captureReady = true;
            captureDone = true;
        } else {
            currentAction = actionQueue.get(0);
        }
        startTimer();
    }

    /**
     * Setting timeoutRemaining to -1 also ends the countdown loop at its next check.
     */
    private synchronized void stopTimer() {
        if (timerThread != null) {
            timerThread.cancel();
            timeoutRemaining = -1;
            timerThread = null;
        }
    }

    FaceDetectHandler(ICameraView cameraView) {
        cameraHandler = cameraView.getBaseCameraHandler();
        this.cameraView = cameraView;
        orientation = cameraView.getCameraManager().getOrientation();
        faceConfig = cameraView.getFaceConfig();
        faceCallback = cameraView.getFaceCallback();
        cameraManager = cameraView.getCameraManager();

        // These fields are static, so every instance shares them. The most recently constructed
        // handler's config wins.
        shakeDegreeLimit = faceConfig.getShakeDegree();
        shakeCacheNum = faceConfig.getShakeCacheNum();

        actionQueue.addAll(faceConfig.getCheckActionList());
        executor = new ExecutorBuilder().build();
        noFaceTimeMs = faceConfig.getNoFaceTime();
        faceSdk = SsDuck.getInstance();
        // Hack scoring is switched off in the shared config when its data is not loaded.
        // checkLiveness then counts frames without a hack score.
        if (!faceSdk.isLoadHackDat()) {
            faceConfig.setHackDetect(false);
        }

        stableAngles = new int[4];
        shakeDetectEnabled = faceConfig.isShakeDetect();
        faceConfig.setConfidence(-1);
        yawLimit = faceConfig.getLimitYaw();
        pitchLimit = faceConfig.getLimitPitch();
        rollLimit = faceConfig.getLimitRoll();

        // Seeds the countdown for the first timer. No timer exists yet, so stopTimer inside
        // startTimer leaves these values alone.
        timeoutRemaining  = timeoutTotal = (int)(Constants.TIME_OUT_DELAY_MS / 1000);
        startTimer();
        // This clears the list filled above. The configured actions therefore appear once, behind
        // action 12.
        resetActionQueue();
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            Logs.e(logTag, "消息队列已经关闭");
            return;
        }
        switch (msg.what) {
        case 0:
            if (finished) {
                Logs.d(logTag, "检活完毕");
                return;
            }
            byte[] data = (byte[]) msg.obj;
            onFrame(data, msg.arg1, msg.arg2);
            break;
        case 1:
            running = false;
            // Quits the looper of the thread handling this message, which is the looper this
            // handler runs on.
            Looper.myLooper().quit();
            stopTimer();

            saveLog();
            break;
        case 9:
            startTimer();
            break;
        default:
            break;
        }
    }
}
