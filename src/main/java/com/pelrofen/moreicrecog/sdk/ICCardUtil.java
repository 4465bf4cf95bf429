/*
 * Recognizes military IDs through static methods that share one flag. Init checks the key and,
 * only if it passes, initializes the engine. recognizeCard reads the image in "military" mode and
 * calls the listener exactly once, on the caller's thread.
 */
package com.pelrofen.moreicrecog.sdk;

import android.app.Application;

import com.pelrofen.icrecog.sdk.internal.LicenseUtil;
import com.pelrofen.recognizer.CardRecognizer;

import java.io.File;

/**
 * 军官证识别：检查 key 后初始化引擎；识别同步回调一次。
 */
public class ICCardUtil {

	private static boolean initialized;

	/** 0 为成功，其余见 CommonUtil.commentMsg */
	public static int initICCardRecognizer(Application app, String appKey, int rawResId, File tmpDir) {
		// The directory is created before the key check, so it exists even when the key is
		// rejected.
		tmpDir.mkdirs();
		int code = LicenseUtil.checkKey(appKey);
		if (code == 0) {
			code = CardRecognizer.init(appKey);
		}
		initialized = code == 0;
		return code;
	}

	public static void recognizeCard(String path, IRecogStatusListener listener) {
		CardRecognizer.Found found = CardRecognizer.read(path, "military");
		if (found == null) {
			// 不可识别的证件
			listener.onRecognizeError(-4);
		} else {
			listener.onRecognizeCardInfo(new CardInfo(found.data));
		}
	}

	public static void releaseICCardRecognizer() {
		initialized = false;
	}
}
