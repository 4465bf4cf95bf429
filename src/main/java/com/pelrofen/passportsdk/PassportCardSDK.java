/*
 * Recognizes passports. Init checks the key and then initializes the engine. recognizeCard reports
 * the start, reads the image in "passport" mode, and reports either the result or -4, all
 * synchronously.
 */
package com.pelrofen.passportsdk;

import android.app.Application;

import com.pelrofen.icrecog.sdk.internal.LicenseUtil;
import com.pelrofen.recognizer.CardRecognizer;

/**
 * 护照识别：检查 key 后初始化引擎；识别同步回调。
 */
public class PassportCardSDK {

	private boolean initialized;

	/** 0 为成功，其余见 CommonUtil.commentMsg */
	public int initRecognizer(Application application, int rawResId, String appKey) {
		int code = LicenseUtil.checkKey(appKey);
		if (code == 0) {
			code = CardRecognizer.init(appKey);
		}
		initialized = code == 0;
		return code;
	}

	public void recognizeCard(String path, IRecogStatusListener listener) {
		// The start callback fires before the read, so listeners receive it even when the read
		// finds nothing.
		listener.onRecognizeStarted();
		CardRecognizer.Found found = CardRecognizer.read(path, "passport");
		if (found == null) {
			// 不可识别的证件
			listener.onRecognizeError(-4);
		} else {
			listener.onRecognizeSuccess(new CardInfo(found.data));
		}
	}

	public void releaseRecognizer() {
		initialized = false;
	}
}
