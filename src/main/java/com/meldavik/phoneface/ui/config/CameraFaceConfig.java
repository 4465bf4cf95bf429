/*
 * Holds the settings for a camera face-checking session in one mutable object: image size and
 * compression, eye-distance and head-pose thresholds, on/off flags, timeouts, camera choice and
 * the list of actions to check. The public constants are defaults that the matching instance
 * fields copy when an object is created, and the setters then change only that object's fields. No
 * setter checks its range, so zero, negative or inverted values are stored as given. The action
 * count mAction is recomputed from the check-action list in the constructor and in
 * setCheckActionList, but setAction can overwrite it on its own.
 */
package com.meldavik.phoneface.ui.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses every compiler warning for the whole class.
 */
@SuppressWarnings("all")
public class CameraFaceConfig {

    /**
     * These constants are only defaults: each matching instance field takes its value at creation,
     * and setters change the field, never the constant.
     */
    public static final long TIME_OUT_DELAY_S = 20;

    public static final int CONFIDENCE = 200;

    /**
     * DISTANCE_EYES_MIN and DISTANCE_EYES_MAX give the default eye-distance range, 70 to 130, held
     * per object in mDistanceEyesMin and mDistanceEyesMax.
     */
    public static final int DISTANCE_EYES_MIN = 70;

    public static final int DISTANCE_EYES_MAX = 130;

    /**
     * FRONT_TURNED_MIN and FRONT_TURNED_MAX, like FRONT_EYE_DEGREE and FRONT_MOUTH_DEGREE below,
     * are not copied into any field here, and the four mFront fields start at 0.
     */
    public static final int FRONT_TURNED_MIN = -2;

    public static final int FRONT_TURNED_MAX = 14;

    public static final int CLOSE_EYE_DEGREE = 10;

    public static final int MOUTH_DEGREE = 8;

    public static final int YAW_LEFT_DEGREE = 5;

    public static final int YAW_RIGHT_DEGREE = 5;

    /**
     * One default shared by mNodDegree, mNodUpDegree and mNodDownDegree, so all three start at 4
     * and differ only after their own setters are called.
     */
    public static final int NOD_DEGREE = 4;

    public static final int TURNED_DEGREE = 5;


    public static final int FRONT_EYE_DEGREE = 3;

    public static final int FRONT_MOUTH_DEGREE = 20;

    /**
     * Values for cameraId; new objects start with CAMERA_FRONT, which is 0, and setCameraId
     * accepts any int.
     */
    public static final int CAMERA_FRONT = 0;

    public static final int CAMERA_BACK = 1;

    /**
     * Builds a check-action list holding the single entry 1, sets the pose limits to yaw 7, pitch
     * 10 and roll 12, and derives mAction from the list size, giving 1. Field initializers run
     * before this body even though they are written below it, so every other field already holds
     * its default here.
     */
    public CameraFaceConfig() {

        mCheckActionList = new ArrayList<>();
        mLimitYaw = 7;
        mLimitPitch = 10;
        mLimitRoll = 12;
        mCheckActionList.add(1);

        // Keeps mAction equal to the list size; setCheckActionList applies the same rule to a
        // replacement list.
        mAction = mCheckActionList.size();
    }

    /**
     * 图片宽度
     */
    private int mImgWidth = 480;

    /**
     * 图片高度
     */
    private int mImgHeight = 640;

    /**
     * 图片压缩
     */
    private int mImgCompress = 85;

    private int mActived = 2;

    private boolean isAudio = true;//是否开启语音提示

    private int mDefinitionAsk = 0;

    private boolean isEncrypt = false;//是否加密

    /**
     * Null until setEncryptKey is called; isEncrypt defaults to false and is set separately, with
     * nothing here tying the flag to the key.
     */
    private String mEncryptKey;//加密密钥

    private int mDistanceEyesMin = DISTANCE_EYES_MIN;

    private int mDistanceEyesMax = DISTANCE_EYES_MAX;

    private int mCloseEyeDegree = CLOSE_EYE_DEGREE;

    private int mOpenMouthDegree = MOUTH_DEGREE;

    private int mTurnLeftDegree = YAW_LEFT_DEGREE;

    private int mTurnRightDegree = YAW_RIGHT_DEGREE;

    private int mNodDegree = NOD_DEGREE;

    private int mNodUpDegree = NOD_DEGREE;
    private int mNodDownDegree = NOD_DEGREE;

    private int mTurnedDegree = TURNED_DEGREE;

    /**
     * The two shake settings have no public constant and take their defaults, 70 and 7, only from
     * these initializers.
     */
    private int mShakeDegree = 70;

    private int mShakeCacheNum = 7;

    private int mConfidence = CONFIDENCE;

    /**
     * 超时设置
     */
    private long mTimeoutS = TIME_OUT_DELAY_S;

    private boolean isLog = true;

    private int mNoFaceTime = 200;//无人脸时间段

    private boolean isErrorContinueDetect = true;//是否出错时继续检测

    private boolean isDetectFaceId = true;//是否检测是同一人脸

    private boolean isHackDetect = true;//是否对攻击进行检测

    private boolean isOcclusionDetect = true;//是否检测人脸被遮挡

    private int mHackThreshold = 34;//活体攻击阈值

    private boolean isCheckLive = true;

    private boolean isShakeDetect = true;

    /**
     * Defaults to false; its setter is named setIsNetMode, unlike the setX names of the other
     * flags.
     */
    private boolean isNetMode;

    private String faceId;//人脸id

    private int mInterfaceType; // 接口类型

    private String mActionList;

    private String mActionOrder;

    private boolean isSingle = false;// 单独检测人脸

    /**
     * The four mFront fields have no initializer and so start at 0; the two turned bounds have
     * protected setters, so only this package or a subclass can set them.
     */
    private int mFrontMouthDegree;
    private int mFrontEyeDegree;

    private int mFrontTurnedMinDegree;
    private int mFrontTurnedMaxDegree;
    private int cameraId = CAMERA_FRONT;

    /**
     * Normally derived from mCheckActionList, but after setAction it can differ from the list size
     * until setCheckActionList is called again.
     */
    private int mAction;// 动作总数

    private boolean isRandomCheck;

    /**
     * Assigned in the constructor rather than here, so every new object has a non-null list until
     * a caller passes null to setCheckActionList.
     */
    private List<Integer> mCheckActionList;

    /**
     * The three pose limits have no initializer; their defaults come only from the constructor.
     */
    private int mLimitYaw;

    private int mLimitPitch;

    private int mLimitRoll;

    public int getAction() {
        return mAction;
    }

    public String getActionList() {
        return mActionList;
    }

    public String getActionOrder() {
        return mActionOrder;
    }

    public int getActived() {
        return mActived;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * configuration directly without updating mAction.
     */
    public List<Integer> getCheckActionList() {
        return mCheckActionList;
    }

    public int getCloseEyeDegree() {
        return mCloseEyeDegree;
    }

    public int getConfidence() {
        return mConfidence;
    }

    public int getDefinitionAsk() {
        return mDefinitionAsk;
    }

    public int getDistanceEyesMax() {
        return mDistanceEyesMax;
    }

    public int getDistanceEyesMin() {
        return mDistanceEyesMin;
    }

    public String getEncryptKey() {
        return mEncryptKey;
    }

    public String getFaceId() {
        return faceId;
    }

    public int getFrontEyeDegree() {
        return mFrontEyeDegree;
    }

    public int getFrontMouthDegree() {
        return mFrontMouthDegree;
    }

    public int getFrontTurnedMaxDegree() {
        return mFrontTurnedMaxDegree;
    }

    public int getFrontTurnedMinDegree() {
        return mFrontTurnedMinDegree;
    }

    public int getHackThreshold() {
        return mHackThreshold;
    }

    public int getImgCompress() {
        return mImgCompress;
    }

    public int getImgHeight() {
        return mImgHeight;
    }

    public int getImgWidth() {
        return mImgWidth;
    }

    public int getInterfaceType() {
        return mInterfaceType;
    }

    public int getLimitPitch() {
        return mLimitPitch;
    }

    public int getLimitRoll() {
        return mLimitRoll;
    }

    public int getLimitYaw() {
        return mLimitYaw;
    }

    public int getNoFaceTime() {
        return mNoFaceTime;
    }

    public int getNodDegree() {
        return mNodDegree;
    }

    public int getNodDownDegree() {
        return mNodDownDegree;
    }

    public int getNodUpDegree() {
        return mNodUpDegree;
    }

    public int getOpenMouthDegree() {
        return mOpenMouthDegree;
    }

    public int getShakeCacheNum() {
        return mShakeCacheNum;
    }

    public int getShakeDegree() {
        return mShakeDegree;
    }

    public long getTimeoutS() {
        return mTimeoutS;
    }

    public int getTurnLeftDegree() {
        return mTurnLeftDegree;
    }

    public int getTurnRightDegree() {
        return mTurnRightDegree;
    }

    public int getTurnedDegree() {
        return mTurnedDegree;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public boolean isCheckLive() {
        return isCheckLive;
    }

    public boolean isDetectFaceId() {
        return isDetectFaceId;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public boolean isErrorContinueDetect() {
        return isErrorContinueDetect;
    }

    public boolean isHackDetect() {
        return isHackDetect;
    }

    public boolean isLog() {
        return isLog;
    }

    public boolean isNetMode() {
        return isNetMode;
    }

    public boolean isOcclusionDetect() {
        return isOcclusionDetect;
    }

    public boolean isShakeDetect() {
        return isShakeDetect;
    }

    public boolean isSingle() {
        return isSingle;
    }

    /**
     * Replaces the derived count without touching mCheckActionList.
     */
    public void setAction(int mAction) {
        this.mAction = mAction;
    }

    public void setActionList(String mActionList) {
        this.mActionList = mActionList;
    }


    public void setActionOrder(String mActionOrder) {
        this.mActionOrder = mActionOrder;
    }


    public void setActived(int mActived) {
        this.mActived = mActived;
    }


    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Stores the list by reference and recounts mAction from it; with a null list, the field is
     * set to null first, then size() throws NullPointerException, so mAction keeps its old value.
     */
    public void setCheckActionList(List<Integer> mCheckActionList) {
        this.mCheckActionList = mCheckActionList;
        this.mAction = mCheckActionList.size();
    }

    public void setCheckLive(boolean checkLive) {
        isCheckLive = checkLive;
    }

    public void setCloseEyeDegree(int mCloseEyeDegree) {
        this.mCloseEyeDegree = mCloseEyeDegree;
    }

    public void setConfidence(int mConfidence) {
        this.mConfidence = mConfidence;
    }

    public void setDefinitionAsk(int mDefinitionAsk) {
        this.mDefinitionAsk = mDefinitionAsk;
    }

    public void setDetectFaceId(boolean detectFaceId) {
        isDetectFaceId = detectFaceId;
    }

    public void setDistanceEyesMax(int mDistanceEyesMax) {
        this.mDistanceEyesMax = mDistanceEyesMax;
    }

    public void setDistanceEyesMin(int mDistanceEyesMin) {
        this.mDistanceEyesMin = mDistanceEyesMin;
    }

    public void setEncrypt(boolean encrypt) {
        isEncrypt = encrypt;
    }

    public void setEncryptKey(String mEncryptKey) {
        this.mEncryptKey = mEncryptKey;
    }

    public void setErrorContinueDetect(boolean errorContinueDetect) {
        isErrorContinueDetect = errorContinueDetect;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public void setFrontEyeDegree(int mFrontEyeDegree) {
        this.mFrontEyeDegree = mFrontEyeDegree;
    }

    public void setFrontMouthDegree(int mFrontMouthDegree) {
        this.mFrontMouthDegree = mFrontMouthDegree;
    }

    /**
     * Protected, like setFrontTurnedMinDegree, setNodDegree and setTurnedDegree: outside this
     * package only subclasses can change these four values.
     */
    protected void setFrontTurnedMaxDegree(int mFrontTurnedMaxDegree) {
        this.mFrontTurnedMaxDegree = mFrontTurnedMaxDegree;
    }

    protected void setFrontTurnedMinDegree(int mFrontTurnedMinDegree) {
        this.mFrontTurnedMinDegree = mFrontTurnedMinDegree;
    }

    public void setHackDetect(boolean hackDetect) {
        isHackDetect = hackDetect;
    }

    public void setHackThreshold(int mHackThreshold) {
        this.mHackThreshold = mHackThreshold;
    }

    public void setImgCompress(int mImgCompress) {
        this.mImgCompress = mImgCompress;
    }

    public void setImgHeight(int mImgHeight) {
        this.mImgHeight = mImgHeight;
    }

    public void setImgWidth(int mImgWidth) {
        this.mImgWidth = mImgWidth;
    }

    public void setInterfaceType(int mInterfaceType) {
        this.mInterfaceType = mInterfaceType;
    }

    public void setIsNetMode(boolean isNetMode) {
        this.isNetMode = isNetMode;
    }

    public void setIsRandomCheck(boolean randomCheck) {
        isRandomCheck = randomCheck;
    }

    public void setLimitPitch(int mLimitPitch) {
        this.mLimitPitch = mLimitPitch;
    }

    public void setLimitRoll(int mLimitRoll) {
        this.mLimitRoll = mLimitRoll;
    }

    public void setLimitYaw(int mLimitYaw) {
        this.mLimitYaw = mLimitYaw;
    }

    public void setLog(boolean log) {
        isLog = log;
    }

    public void setNoFaceTime(int mNoFaceTime) {
        this.mNoFaceTime = mNoFaceTime;
    }

    /**
     * Changes mNodDegree alone; mNodUpDegree and mNodDownDegree keep their own values.
     */
    protected void setNodDegree(int mNodDegree) {
        this.mNodDegree = mNodDegree;
    }

    public void setNodDownDegree(int mNodDownDegree) {
        this.mNodDownDegree = mNodDownDegree;
    }

    public void setNodUpDegree(int mNodUpDegree) {
        this.mNodUpDegree = mNodUpDegree;
    }

    public void setOcclusionDetect(boolean occlusionDetect) {
        isOcclusionDetect = occlusionDetect;
    }

    public void setOpenMouthDegree(int mOpenMouthDegree) {
        this.mOpenMouthDegree = mOpenMouthDegree;
    }

    public void setShakeCacheNum(int mShakeCacheNum) {
        this.mShakeCacheNum = mShakeCacheNum;
    }

    public void setShakeDegree(int mShakeDegree) {
        this.mShakeDegree = mShakeDegree;
    }

    public void setShakeDetect(boolean shakeDetect) {
        isShakeDetect = shakeDetect;
    }

    public void setSingle(boolean single) {
        isSingle = single;
    }

    /**
     * Any long is stored, including zero or negative; the default is TIME_OUT_DELAY_S, 20.
     */
    public void setTimeoutS(long mTimeoutS) {
        this.mTimeoutS = mTimeoutS;
    }

    public void setTurnLeftDegree(int mTurnLeftDegree) {
        this.mTurnLeftDegree = mTurnLeftDegree;
    }

    public void setTurnRightDegree(int mTurnRightDegree) {
        this.mTurnRightDegree = mTurnRightDegree;
    }

    /**
     * mTurnedDegree starts at TURNED_DEGREE, 5, and outside this package only a subclass can
     * change it.
     */
    protected void setTurnedDegree(int mTurnedDegree) {
        this.mTurnedDegree = mTurnedDegree;
    }


}
