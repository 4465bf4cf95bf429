/*
 * Part of the stand-in for the face engine (com.smartshino.face, native in the vendor's SDK):
 * the attributes of the face in the last frame, in the arrays that SsDuck.SsMobiIsoGo fills.
 */
package com.smartshino.face;

/**
 * Keeps one face's attributes in fixed-size int arrays; the array getters return the live arrays,
 * which SsDuck writes into and SsMobiIsoGo copies out, while the single-value getters read one
 * element.
 */
public class FaceAttr {

    private final int[] faceRect = new int[4];
    private final int[] faceId = new int[1];
    private final int[] facePoints = new int[140];
    private final int[] eye = new int[1];
    private final int[] eyes = new int[2];
    private final int[] mouth = new int[1];
    private final int[] head = new int[3];
    private final int[] occlusion = new int[3];
    private final int[] hack = new int[3];

    public int[] getFaceRect() { return faceRect; }
    public int[] getFaceIdArray() { return faceId; }
    public int[] getFacePoints() { return facePoints; }
    public int[] getEyeArrayDegree() { return eye; }
    public int[] getEyesArrayDegree() { return eyes; }
    public int[] getMouthArrayDegree() { return mouth; }
    public int[] getHeadPosition() { return head; }
    public int[] getOcclusionArray() { return occlusion; }
    public int[] getHackArray() { return hack; }

    public int getFaceId() { return faceId[0]; }
    public int getEyeDegree() { return eye[0]; }
    public int getLeftEyeDegree() { return eyes[0]; }
    public int getRightEyeDegree() { return eyes[1]; }
    public int getMouthDegree() { return mouth[0]; }
    public int getYawDegree() { return head[0]; }
    public int getPitchDegree() { return head[1]; }
    public int getRollDegree() { return head[2]; }
    public int getOcclusion() { return occlusion[0]; }
    public int getOcclusion1() { return occlusion[1]; }
    public int getOcclusion2() { return occlusion[2]; }
    public int getHack() { return hack[0]; }
    public int getHack1() { return hack[1]; }
    public int getHack2() { return hack[2]; }

    /** no query gives a confidence */
    public int getConfidence() { return 0; }
}
