/*
 * A non-cancelable dialog that shows a reload button instead of its progress bar. A click listener
 * given before the views exist is held in clickListener and attached in onCreate. Once the views
 * exist, setOnclick attaches the listener directly.
 */
package com.velsaza.nydzy_m.util.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.velsaza.nydzy_m.R;

public class ReloadDialog extends ProgressDialog {
	private ImageButton img_btn;
	private ProgressBar progressBar;
	private View.OnClickListener clickListener;

	private ReloadDialog(Context context) {
		super(context, android.R.style.Theme);
	}

	public static ReloadDialog show(Context context) {
		ReloadDialog dialog = new ReloadDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
	public void setOnclick(View.OnClickListener listener){
		if (img_btn==null){
			clickListener = listener;
		}else{
			img_btn.setOnClickListener(listener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mprogress_dialog_reload);
		img_btn = (ImageButton) this.findViewById(R.id.dialog_imgBtn);
		img_btn.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		if(clickListener!=null)
		  img_btn.setOnClickListener(clickListener);
	}
}
