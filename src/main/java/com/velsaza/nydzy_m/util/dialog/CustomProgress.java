package com.velsaza.nydzy_m.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsaza.nydzy_m.R;

/**
 * 转圈加提示文字的等待框。
 */
public class CustomProgress extends Dialog {

    private static CustomProgress threed;

    public CustomProgress(Context context, CharSequence message) {
        super(context, R.style.myDialogTheme);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new ProgressBar(context));
        if (message != null && message.length() > 0) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        setContentView(layout);
    }

    public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        CustomProgress dialog = new CustomProgress(context, message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /** 全局只保留一个的等待框，用 closeThreed 关闭 */
    public static void showThreed(Context context, CharSequence message, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
        closeThreed();
        threed = show(context, message, cancelable, cancelListener);
    }

    public static void closeThreed() {
        if (threed != null) {
            if (threed.isShowing()) {
                threed.dismiss();
            }
            threed = null;
        }
    }
}
