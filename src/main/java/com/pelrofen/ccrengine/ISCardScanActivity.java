/*
 * A camera screen whose photo goes to the file path passed in the EXTRA_KEY_GET_TRIMED_IMG extra.
 */
package com.pelrofen.ccrengine;

import android.os.Bundle;

import com.velsaza.nydzy_m.caera.cacaera.CameraActivity;
import com.velsaza.nydzy_m.caera.cacaera.CameraIntentKey;

/**
 * 银行卡拍摄界面：拍到 EXTRA_KEY_GET_TRIMED_IMG 指定的文件。
 */
public class ISCardScanActivity extends CameraActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to run before super.onCreate, because CameraActivity reads SAVE_DIR there to
		// choose the output file.
		getIntent().putExtra(CameraIntentKey.SAVE_DIR, getIntent().getStringExtra("EXTRA_KEY_GET_TRIMED_IMG"));
		super.onCreate(savedInstanceState);
	}
}
