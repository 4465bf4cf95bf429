/*
 * Converts between Bitmap, JPEG bytes, Base64 text and files, and packs one to four image byte
 * arrays into a single framed buffer. The methods keep no state. The JPEG paths all go through
 * Bitmap.compress into either an in-memory or a file stream. The packed buffer from encrypt can be
 * turned into Base64 text through encryptToBase64.
 */
package com.meldavik.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageUtil {
    /**
     * Log tag used by saveBitmap.
     */
    private static final String TAG = ImageUtil.class.getSimpleName();

    private byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and gives the largest JPEG.
        bitmap.compress(CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * byte数组转Bitmap
     */
    public static Bitmap Bytes2Bimap(byte[] bytes) {
        // An empty array returns null without decoding. A null array throws NullPointerException
        // here, and bytes that are not a decodable image make decodeByteArray return null.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }

    /**
     * Bitmap转base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap skips encoding, so the method returns null.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the written bytes, and the second close in finally is equally harmless.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP yields a single line with no line breaks, unlike encryptToBase64, which
                // uses DEFAULT.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 图片压缩算法 然后转byte
     */
    public static byte[] compressJpg(byte[] data, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Tries JPEG quality 100, 98, 96 and so on down to 0, and keeps the first result whose
        // size in bytes is at most maxSize. The quality-0 result is returned even if it is still
        // larger.
        for (int i = 100; i >= 0; i -= 2) {
            bmp.compress(CompressFormat.JPEG, i, baos);
            if (i <= 0 || baos.toByteArray().length <= maxSize) {
                break;
            }
            // Clears the buffer so the next attempt does not append to this one.
            baos.reset();
        }
        return baos.toByteArray();
    }

    /**
     * 按固定格式打包图片数据
     */
    public static byte[] encrypt(List<byte[]> bytes) {
        int length = 0;
        byte[] data = null;
        // Only lists of one to four entries get an array; any other size leaves data null, and the
        // first write below throws NullPointerException. The size is an 8-byte header, 6 bytes per
        // entry, the entry bytes and a 16-byte tail, so one 100-byte entry gives 8 + 6 + 100 + 16
        // = 130.
        if (bytes.size() == 1) {
            length = 8 + bytes.size() * 6 + bytes.get(0).length + 16;
            data = new byte[length];
        }
        if (bytes.size() == 2) {
            length = 8 + bytes.size() * 6 + bytes.get(0).length + bytes.get(1).length + 16;
            data = new byte[length];
        }
        if (bytes.size() == 3) {
            length = 8 + bytes.size() * 6 + bytes.get(0).length + bytes.get(1).length + bytes.get(2).length + 16;
            data = new byte[length];
        }
        if (bytes.size() == 4) {
            length = 8 + bytes.size() * 6 + bytes.get(0).length + bytes.get(1).length + bytes.get(2).length + bytes.get(3).length + 16;
            data = new byte[length];
        }
        // Magic
        data[0] = (byte) 0x9F;
        data[1] = (byte) 0xB8;
        data[2] = (byte) 0x32;
        data[3] = (byte) 0xDE;
        // 保留字
        data[4] = 0;
        data[5] = 0;
        data[6] = 0;
        // Byte 7 holds the entry count, 1 to 4.
        data[7] = (byte) bytes.size();

        int position = 0;
        // Each entry is written as a 4-byte big-endian length followed by its bytes, and position
        // adds up the lengths of earlier entries. For one 100-byte entry the length goes to bytes
        // 9 to 12 and the data to 13 to 112. Bytes never written keep the zero a new array starts
        // with.
        for (int i = 0; i < bytes.size(); i++) {
            // 图片数据长度：4字节
            data[9 + i * 5 + position] = (byte) ((bytes.get(i).length >> 24) & 0xFF);
            data[10 + i * 5 + position] = (byte) ((bytes.get(i).length >> 16) & 0xFF);
            data[11 + i * 5 + position] = (byte) ((bytes.get(i).length >> 8) & 0xFF);
            data[12 + i * 5 + position] = (byte) (bytes.get(i).length & 0xFF);
            // 图片数据
            System.arraycopy(bytes.get(i), 0, data, 13 + i * 5 + position, bytes.get(i).length);
            position = position + bytes.get(i).length;
        }
        // Zeros the last 16 bytes, which are indexes 114 to 129 in the 130-byte example.
        for (int i = 0; i < 16; i++) {
            data[position + 8 + bytes.size() * 6 + i] = 0;
        }
        return data;
    }

    /**
     * 打包图片数据并转base64字符串
     */
    public static String encryptToBase64(List<byte[]> bytes) {
        // Base64.DEFAULT inserts line breaks into long output.
        return Base64.encodeToString(encrypt(bytes), Base64.DEFAULT);
    }

    /**
     * 文件生成
     *
     * @param content  字符串
     * @param filePath 文件生成的目标地址
     */
    public static final File getFileFromBytes(String content, String filePath) {
        // getBytes uses the platform default charset, so the bytes written depend on it.
        byte[] data = content.getBytes();
        File file = null;
        FileOutputStream output = null;
        BufferedOutputStream bufferedOutput = null;

        try {
            // An existing file at filePath is overwritten. A missing parent directory makes
            // FileOutputStream throw, and the method then returns null.
            file = new File(filePath);
            output = new FileOutputStream(file);
            bufferedOutput = new BufferedOutputStream(output);
            bufferedOutput.write(data);

        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (bufferedOutput != null) {
                try {
                    // Closing the buffered stream flushes its buffer and closes the
                    // FileOutputStream beneath it. A failure here also makes the method return
                    // null.
                    bufferedOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }
        }
        // null when writing failed.
        return file;
    }

    public static void saveBitmap(String bitName, Bitmap mBitmap) {
        Logs.d(TAG, "保存图片");
        // The file goes in the root of external storage, and any existing file with the same name
        // is deleted first.
        File f = new File(Environment.getExternalStorageDirectory().getPath(), bitName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fOut = new FileOutputStream(f);
            // Writes JPEG at quality 85. Exceptions are only printed, so the caller gets no sign
            // of failure.
            mBitmap.compress(CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
            Logs.d(TAG, "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
