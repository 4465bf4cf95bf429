/*
 * Receives the outcome of an ID card read: a front-side entity, a back-side entity or an integer
 * error code.
 */
package com.pelrofen.icrecog.sdk;

/**
 * 身份证识别结果回调，在调用识别的线程上回调。
 */
public interface IRecogStatusListener {

	void onRecognizeIDCardFront(FrontIDCardEntity entity);

	void onRecognizeIDCardBack(BackIDCardEntity entity);

	void onRecognizeError(int code);
}
