package com.velsaza.nydzy_m.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.meldavik.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileOperationUtil {

    /** Bitmap 转 JPEG 的 base64（NO_WRAP） */
    public static String bitmapToBase64(Bitmap bitmap) {
        return ImageUtil.bitmapToBase64(bitmap);
    }

    /** Bitmap 转 PNG 的 base64（NO_WRAP） */
    public static String pngToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 下载 url 到本地路径 */
    public static void getdFile(String url, String localPath) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            File file = new File(localPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                out.write(FileUtils.readAll(in));
            }
        } finally {
            conn.disconnect();
        }
    }
}
