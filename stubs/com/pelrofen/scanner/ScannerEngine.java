/*
 * Stand-in for the vendor's native image engine used to find, trim and rotate a card in a
 * picture. It does that work with Android's bitmaps: the card is the box of pixels that differ
 * from the picture's corner colour, and trimming crops to that box.
 */
package com.pelrofen.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ScannerEngine {

    private static final Map<Integer, Bitmap> images = new HashMap<>();
    private static int nextHandle = 1;

    /** a handle to the decoded picture, or 0 when it can't be read */
    public static synchronized int decodeImageS(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return 0;
        }
        images.put(nextHandle, bitmap.copy(Bitmap.Config.ARGB_8888, true));
        return nextHandle++;
    }

    public static int initThreadContext() {
        return 1;
    }

    public static void destroyThreadContext(int context) {
    }

    public static synchronized void releaseImageS(int handle) {
        images.remove(handle);
    }

    /** finds the card's corners (TL, TR, BR, BL as x,y pairs); 1 when found, 0 when not */
    public static synchronized int detectImageS(int context, int handle, int[] border, int mode) {
        Bitmap bitmap = images.get(handle);
        if (bitmap == null) {
            return 0;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int background = bitmap.getPixel(0, 0);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (differs(bitmap.getPixel(x, y), background)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right <= left || bottom <= top) {
            return 0;
        }
        int[] corners = {left, top, right, top, right, bottom, left, bottom};
        System.arraycopy(corners, 0, border, 0, 8);
        return 1;
    }

    private static boolean differs(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) > 60;
    }

    /** crops the picture to the box of the corners */
    public static synchronized int trimImageS(int context, int handle, int[] border) {
        Bitmap bitmap = images.get(handle);
        if (bitmap == null) {
            return -1;
        }
        int left = Math.min(border[0], border[6]);
        int top = Math.min(border[1], border[3]);
        int right = Math.max(border[2], border[4]);
        int bottom = Math.max(border[5], border[7]);
        images.put(handle, Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1));
        return 0;
    }

    /** writes the picture as JPEG */
    public static synchronized int encodeImageS(int handle, String path, int quality) {
        Bitmap bitmap = images.get(handle);
        if (bitmap == null) {
            return -1;
        }
        return write(bitmap, path, quality);
    }

    /** scales and turns the picture at src by the given degrees and writes it to dst as JPEG */
    public static int scaleImage(String src, String dst, float scale, int rotation, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return -1;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation % 360);
        return write(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true),
                dst, quality);
    }

    private static int write(Bitmap bitmap, String path, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
