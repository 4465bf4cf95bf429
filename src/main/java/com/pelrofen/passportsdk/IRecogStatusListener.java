/*
 * Callbacks for passport recognition: start, a parsed CardInfo, or an error code.
 */
package com.pelrofen.passportsdk;

/**
 * 护照识别回调
 */
public interface IRecogStatusListener {

	void onRecognizeStarted();

	void onRecognizeSuccess(CardInfo result);

	void onRecognizeError(int errorid);
}
