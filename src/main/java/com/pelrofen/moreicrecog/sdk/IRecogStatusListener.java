/*
 * Callbacks for military ID recognition: an error code or the parsed CardInfo.
 */
package com.pelrofen.moreicrecog.sdk;

/**
 * 军官证识别回调
 */
public interface IRecogStatusListener {

	void onRecognizeError(int code);

	void onRecognizeCardInfo(CardInfo cardInfo);
}
