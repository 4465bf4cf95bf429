/*
 * Builds a themed spinner dialog with a fixed loading message. The caller decides whether it is
 * indeterminate, whether a touch outside cancels it, and who hears the cancel; the back key can
 * always cancel it.
 */
package com.velsaza.nydzy_m.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velsaza.nydzy_m.R;

public class MProgressDialog extends ProgressDialog {
	private MProgressDialog(Context context) {
		super(context, R.style.myDialogTheme);
	}

	public static MProgressDialog show(Context context,
								   boolean indeterminate,
								   boolean canceledOnTouchOutside,
								   DialogInterface.OnCancelListener cancelListener) {
		MProgressDialog dialog = new MProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);///设置此窗口 在触碰窗口外不会取消
		dialog.setCancelable(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在加载...");
		dialog.setIndeterminate(indeterminate);
		// This replaces the false set earlier, so the caller's flag is the one that counts.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if (cancelListener!=null){
			dialog.setOnCancelListener(cancelListener);
		}
		return dialog;
	}
}
