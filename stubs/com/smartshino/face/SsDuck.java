/*
 * Stand-in for the vendor's native face engine (com.smartshino.face.SsDuck), which can't be had
 * here and which no served package replaces. It analyses each BGR frame plainly, by colour: the
 * face is the box of skin-coloured (or, on a flat picture, light grey) pixels; the eyes are the
 * dark blobs in the upper half of the face, left and right; the mouth is the dark blob in its
 * lower third; a red dot is the nose, whose offset from the face's centre gives yaw and pitch;
 * blue pixels cover the face. A face made of grey pixels only (a picture of a face) scores as a
 * spoof. The anti-spoof data counts as loaded. No licence is checked: the engine has none here.
 */
package com.smartshino.face;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SsDuck {

    /** where the support log goes */
    public static String MELDAVIK_FACE_DIR = Environment.getExternalStorageDirectory() + File.separator
            + "MeldaVikFace" + File.separator;
    public static final int ENV_SET = 0;

    private static final SsDuck INSTANCE = new SsDuck();

    private int width;
    private int height;
    private final FaceAttr face = new FaceAttr();
    private boolean found;
    private int nextId = 1;
    private int lastCenterX = -1;

    public static SsDuck getInstance() {
        return INSTANCE;
    }

    public boolean isLoadHackDat() {
        return true;
    }

    /** the size of the frames that follow */
    public int Alginit(int w, int h) {
        width = w;
        height = h;
        return 0;
    }

    /** analyses a BGR frame; the number of faces found (0 or 1) */
    public synchronized int SsMobiFrame(byte[] bgr, int maxFaces, int env) {
        int left = width, top = height, right = -1, bottom = -1, skin = 0, grey = 0, blue = 0;
        long noseX = 0, noseY = 0;
        int nose = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int o = (y * width + x) * 3;
                int b = bgr[o] & 0xff, g = bgr[o + 1] & 0xff, r = bgr[o + 2] & 0xff;
                boolean isSkin = r > 150 && r > g + 20 && g > b;
                boolean isGrey = r > 150 && Math.abs(r - g) < 12 && Math.abs(g - b) < 12;
                if (isSkin || isGrey) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    if (isSkin) skin++; else grey++;
                } else if (r > 180 && g < 80 && b < 80) {
                    noseX += x;
                    noseY += y;
                    nose++;
                } else if (b > 180 && r < 80 && g < 80) {
                    blue++;
                }
            }
        }
        found = false;
        int w = right - left + 1, h = bottom - top + 1;
        if (right < 0 || w < 40 || h < 40) {
            lastCenterX = -1;
            return 0;
        }
        int cx = left + w / 2, cy = top + h / 2;
        int[] leftEye = darkBox(bgr, left, top, cx, top + h / 2);
        int[] rightEye = darkBox(bgr, cx, top, right + 1, top + h / 2);
        int[] mouth = darkBox(bgr, left, top + h * 2 / 3, right + 1, bottom + 1);
        if (leftEye == null || rightEye == null) {
            lastCenterX = -1;
            return 0;
        }
        found = true;
        // a new face when none was seen in the last frame, or when it jumped
        if (lastCenterX < 0 || Math.abs(cx - lastCenterX) > w / 2) {
            face.getFaceIdArray()[0] = nextId++;
        }
        lastCenterX = cx;
        int[] rect = face.getFaceRect();
        rect[0] = left;
        rect[1] = top;
        rect[2] = w;
        rect[3] = h;
        int nx = nose > 0 ? (int) (noseX / nose) : cx;
        int ny = nose > 0 ? (int) (noseY / nose) : cy;
        int lx = (leftEye[0] + leftEye[2]) / 2, ly = (leftEye[1] + leftEye[3]) / 2;
        int rx = (rightEye[0] + rightEye[2]) / 2, ry = (rightEye[1] + rightEye[3]) / 2;
        int[] points = face.getFacePoints();
        for (int i = 0; i < points.length; i += 2) {
            points[i] = cx;
            points[i + 1] = cy;
        }
        points[52 * 2] = lx;
        points[52 * 2 + 1] = ly;
        points[55 * 2] = rx;
        points[55 * 2 + 1] = ry;
        points[69 * 2] = nx;
        points[69 * 2 + 1] = ny;
        int leftH = leftEye[3] - leftEye[1] + 1, rightH = rightEye[3] - rightEye[1] + 1;
        face.getEyesArrayDegree()[0] = leftH * 2;
        face.getEyesArrayDegree()[1] = rightH * 2;
        face.getEyeArrayDegree()[0] = leftH + rightH;
        face.getMouthArrayDegree()[0] = mouth == null ? 0 : mouth[3] - mouth[1] + 1;
        int[] head = face.getHeadPosition();
        head[0] = Math.round((nx - cx) * 90f / w);
        head[1] = Math.round((ny - cy) * 90f / h);
        head[2] = (int) Math.round(Math.toDegrees(Math.atan2(ry - ly, rx - lx)));
        int spoof = 100 * grey / (skin + grey);
        int covered = Math.min(100, 100 * blue / (w * h));
        for (int i = 0; i < 3; i++) {
            face.getHackArray()[i] = spoof;
            face.getOcclusionArray()[i] = covered;
        }
        return 1;
    }

    /** the box {left, top, right, bottom} of the dark pixels in the area, or null */
    private int[] darkBox(byte[] bgr, int x0, int y0, int x1, int y1) {
        int[] box = {x1, y1, -1, -1};
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int o = (y * width + x) * 3;
                if ((bgr[o] & 0xff) < 60 && (bgr[o + 1] & 0xff) < 60 && (bgr[o + 2] & 0xff) < 60) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box[2] < 0 ? null : box;
    }

    /**
     * the attribute asked for, of the face in the last frame: 0 pose, 1 rect, 4 id, 6 eyes,
     * 8 mouth, 10 eye, 10006 landmarks, 10008 spoof score, 10009 occlusion; -1 without a face
     */
    public synchronized int SsMobiIsoGo(int code, int[] out, int index, int env) {
        if (!found) {
            return -1;
        }
        int[] value;
        switch (code) {
            case 0: value = face.getHeadPosition(); break;
            case 1: value = face.getFaceRect(); break;
            case 4: value = face.getFaceIdArray(); break;
            case 6: value = face.getEyesArrayDegree(); break;
            case 8: value = face.getMouthArrayDegree(); break;
            case 10: value = face.getEyeArrayDegree(); break;
            case 10006: value = face.getFacePoints(); break;
            case 10008: value = face.getHackArray(); break;
            case 10009: value = face.getOcclusionArray(); break;
            default: return -1;
        }
        if (value != out) {
            System.arraycopy(value, 0, out, 0, Math.min(value.length, out.length));
        }
        return 0;
    }

    /** copies the rectangle {x, y, w, h} of a BGR frame into dst */
    public int CropImg(byte[] dst, int[] rect, byte[] src, int srcW, int srcH, int flag, int env) {
        for (int row = 0; row < rect[3]; row++) {
            System.arraycopy(src, ((rect[1] + row) * srcW + rect[0]) * 3, dst, row * rect[2] * 3, rect[2] * 3);
        }
        return 0;
    }

    /** encodes RGB pixels as JPEG into out; the JPEG's length */
    public int RgbToJpg(byte[] rgb, int w, int h, byte[] out, int flag, int quality) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | (rgb[i * 3 + 2] & 0xff);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        byte[] bytes = jpeg.toByteArray();
        System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, out.length));
        return Math.min(bytes.length, out.length);
    }
}
