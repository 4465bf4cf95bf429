/*
 * Callbacks for a household-register recognition: start, a parsed CardEntity, or an error code.
 */
package com.pelrofen.hrrecog.sdk;

/**
 * 户口本识别回调
 */
public interface IRecogStatusListener {

	void onRecognizeStarted();

	void onRecognizeHRCard(CardEntity card);

	void onRecognizeError(int code);
}
