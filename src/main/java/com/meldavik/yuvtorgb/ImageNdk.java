/*
 * Pixel conversions in plain Java: NV21 camera frames to BGR24 with optional rotation, and an
 * in-place BGR/RGB byte swap.
 */
package com.meldavik.yuvtorgb;

/**
 * 图像格式转换（原为 JNI，这里是同样的算术）。
 */
public class ImageNdk {

    /**
     * NV21 转 BGR24（BT.601），并顺时针旋转 degrees（0/90/180/270）。
     * wh 传入原始宽高，返回旋转后的宽高。
     */
    public static void nativeNV21ToBGR24(byte[] nv21, byte[] bgrOut, int[] wh, int degrees) {
        int width = wh[0];
        int height = wh[1];
        // nv21 must hold width*height luma bytes plus a chroma plane of (height/2)*width bytes,
        // and bgrOut needs at least width*height*3 bytes.
        int frameSize = width * height;
        boolean swap = degrees == 90 || degrees == 270;
        int outW = swap ? height : width;
        for (int y = 0; y < height; y++) {
            // One interleaved chroma row serves two luma rows and starts right after the Y plane.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int yy = Math.max((nv21[y * width + x] & 0xff) - 16, 0);
                // x & ~1 rounds down to even, so each 2x2 block shares one pair; NV21 stores V
                // before U.
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                // Fixed-point coefficients scaled by 1024, with 1192/1024 ≈ 1.164. Y=235 with
                // neutral chroma gives yy=219 and r=(1192*219)>>10=254.
                int r = clamp((1192 * yy + 1634 * v) >> 10);
                int g = clamp((1192 * yy - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * yy + 2066 * u) >> 10);
                int ox, oy;
                switch (degrees) {
                    // Rotates clockwise: with width 4 and height 2, source pixel (0,0) lands at
                    // column 1, row 0.
                    case 90: ox = height - 1 - y; oy = x; break;
                    case 180: ox = width - 1 - x; oy = height - 1 - y; break;
                    case 270: ox = y; oy = width - 1 - x; break;
                    default: ox = x; oy = y; break;
                }
                int o = (oy * outW + ox) * 3;
                bgrOut[o] = (byte) b;
                bgrOut[o + 1] = (byte) g;
                bgrOut[o + 2] = (byte) r;
            }
        }
        // wh is updated only after the loop, because the loop needs the original width and height.
        if (swap) {
            wh[0] = height;
            wh[1] = width;
        }
    }

    /** BGR24 与 RGB24 互换：每个像素交换第 0、2 字节 */
    public static void BGR24ToRGB24(byte[] buf) {
        // The i + 2 bound skips a trailing partial pixel when the length is not a multiple of 3.
        for (int i = 0; i + 2 < buf.length; i += 3) {
            byte t = buf[i];
            buf[i] = buf[i + 2];
            buf[i + 2] = t;
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }
}
