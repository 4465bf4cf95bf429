/*
 * Stand-in for the card vendor's native recognition engines (ID card, household register,
 * military card, passport, bank card), which can't be had here and which no served package
 * replaces. It reads a QR code that the picture carries (zxing core): JSON that names the card
 * ("card") and holds its fields; the positions are where the code stands in the picture. A
 * picture without such a code is not recognisable. It checks no licence: it can't verify the
 * vendor's keys, so it refuses every key.
 */
package com.pelrofen.recognizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

public final class CardRecognizer {

    /** the engine's answer to a key: 201 (signature not verified) */
    public static final int KEY_REFUSED = 201;

    /** what was read from a picture */
    public static final class Found {
        public JSONObject data;
        /** the code's box, from the top left of the picture */
        public int left, top, width, height;
        public int imageWidth, imageHeight;
    }

    private CardRecognizer() {
    }

    /** the vendor's key can't be verified here, so none is taken */
    public static int init(String key) {
        return KEY_REFUSED;
    }

    /** the card of the given kind in the picture at path, or null when there is none */
    public static Found read(String path, String card) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            JSONObject data = new JSONObject(result.getText());
            if (!card.equals(data.optString("card"))) {
                return null;
            }
            Found found = new Found();
            found.data = data;
            found.imageWidth = w;
            found.imageHeight = h;
            float minX = w, minY = h, maxX = 0, maxY = 0;
            for (ResultPoint p : result.getResultPoints()) {
                minX = Math.min(minX, p.getX());
                minY = Math.min(minY, p.getY());
                maxX = Math.max(maxX, p.getX());
                maxY = Math.max(maxY, p.getY());
            }
            // the points are the centres of the finder patterns: widen by a seventh each side
            int pad = (int) ((maxX - minX) / 7);
            found.left = Math.max(0, (int) minX - pad);
            found.top = Math.max(0, (int) minY - pad);
            found.width = Math.min(w, (int) maxX + pad) - found.left;
            found.height = Math.min(h, (int) maxY + pad) - found.top;
            return found;
        } catch (Exception e) {
            return null;
        }
    }
}
