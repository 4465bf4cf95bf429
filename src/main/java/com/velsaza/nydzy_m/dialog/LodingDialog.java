/*
 * Builds a CustomProgress dialog with a fixed loading text.
 */
package com.velsaza.nydzy_m.dialog;

import android.app.Dialog;
import android.content.Context;

import com.velsaza.nydzy_m.util.dialog.CustomProgress;

/**
 * 上传时的加载框，不可取消，由调用方 show/dismiss。
 */
public class LodingDialog {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new CustomProgress(context, "加载中...");
        // The back button and outside taps cannot close it, so the caller has to dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
