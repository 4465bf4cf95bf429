/*
 * Static helpers for QR codes: the two scan methods start a scan screen for a result and pass the
 * tips text as an extra, and createQRCode hands the encoding to CodeUtils.
 */
package com.google.zxing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.google.zxing.WriterException;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.activity.CustomCaptureActivity;

/**
 * 扫码、生成二维码
 */
public class PLCodeManager {

    /**
     * 使用fragmment扫码
     * @param context
     * @param requestCode
     */
    public static void scanQRCode(Context context, Fragment mFragment, String tips, int requestCode) {
        // The Fragment overload opens the plain CaptureActivity through the fragment, so the
        // result comes back to that fragment's onActivityResult with requestCode.
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("tips", tips);
        mFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 使用activity扫码
     * @param context
     * @param requestCode
     */
    public static void scanQRCode(Activity context, String tips, int requestCode) {
        // The Activity overload opens CustomCaptureActivity instead, and the result returns to the
        // given activity.
        Intent intent = new Intent(context, CustomCaptureActivity.class);
        intent.putExtra("tips", tips);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 生成二维码
     * @param text
     * @param widthAndHeight
     * @return
     * @throws WriterException
     */
    public static Bitmap createQRCode(String text, int widthAndHeight) throws WriterException {
        return CodeUtils.createQRCode(text, widthAndHeight);
    }

}
