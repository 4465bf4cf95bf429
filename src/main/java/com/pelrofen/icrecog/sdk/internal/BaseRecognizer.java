/*
 * Initializes the ID card engine. It stores the temp directory for subclasses, checks the key, and
 * only on success loads the classifier from a raw resource given as file descriptor, offset and
 * length. The result code goes to CommonUtil.code.
 */
package com.pelrofen.icrecog.sdk.internal;

import android.app.Application;
import android.content.res.AssetFileDescriptor;

import com.pelrofen.icrecog.sdk.CommonUtil;
import com.pelrofen.icrecognizer.ICCardRecognizer;

import java.io.File;

/**
 * 身份证识别的初始化与释放：检查 key，再用分类器资源初始化引擎。
 */
public class BaseRecognizer {

	/** 识别时的临时文件目录 */
	protected static File mTmpDir;

	private boolean initialized;

	/** 0 为成功，其余见 CommonUtil.commentMsg */
	public int initRecognizer(Application app, int rawResId, String appKey, File tmpDir) {
		mTmpDir = tmpDir;
		mTmpDir.mkdirs();
		int code = LicenseUtil.checkKey(appKey);
		if (code == 0) {
			try {
				AssetFileDescriptor fd = app.getResources().openRawResourceFd(rawResId);
				code = ICCardRecognizer.initByFD(app, fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength(), appKey);
				fd.close();
			} catch (Exception e) {
				// Any failure opening the raw resource or inside the engine init becomes code 202.
				code = 202;
			}
		}
		CommonUtil.code = code;
		initialized = code == 0;
		return code;
	}

	public void releaseRecognizer() {
		// The engine is destroyed only after a successful init, and only once.
		if (initialized) {
			ICCardRecognizer.destroy();
			initialized = false;
		}
	}
}
