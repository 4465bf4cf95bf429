/*
 * Connects the shared init, license and release flow of ISBaseSDK to the native HRCardRecognizer
 * library and adds card recognition from a JPEG path. recognizeCard runs synchronously on the
 * caller's thread. It maps each recognized text line to a CardEntity field by the line's type and
 * reports the outcome through the listener callbacks.
 */
package com.pelrofen.hrrecog.sdk;

import android.content.Context;

import com.pelrofen.icrecognizer.HRCardRecognizer;

import java.io.FileDescriptor;

public class HRCardSDK extends ISBaseSDK {

	@Override
	final int initByFileDescriptor(Context context, FileDescriptor fd, long startOffset, long length, String appKey) {
		try {			
			// A missing native library throws UnsatisfiedLinkError, and this turns it into
			// ERROR_LOADLIBRARY instead of letting init crash.
			return HRCardRecognizer.initByFD(context, fd, startOffset, length, appKey);	
		}catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			return ERROR_LOADLIBRARY;
		}
	}

	@Override
	final void release() {
		try {
			HRCardRecognizer.destroy();	
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
	}

	@Override
	final String getSdkName() {
		return "HRCardSDK";
	}

	public void recognizeCard(String filePath, IRecogStatusListener listener) {
		if (listener == null) {
			return;
		}
		listener.onRecognizeStarted();
		CardEntity card = new CardEntity();
		HRCardRecognizer.ResultCard resultCard = new HRCardRecognizer.ResultCard();
		// A non-negative return means success. The native codes -4 and -5 are translated below
		// into the SDK's public error constants, and any other negative value becomes ERROR_OTHER.
		int ret = HRCardRecognizer.recognizeCardJpg(filePath, resultCard);
		
		if (ret >= 0) {
			if (resultCard.cardType == 15) {// HR card
				
				// Lines whose type is not listed below are ignored, and a later line of the same
				// type overwrites an earlier one.
				for (int i = 0; i < resultCard.iLineNum; i++) {
					int lineType = resultCard.items[i].pLineType;
					String strLine = resultCard.items[i].pLineText;
					switch (lineType) {
					case 0:
						card.setEmail(strLine);
						break;
					case 1:
						card.setMobile(strLine);
						break;
					case 2:
						card.setName(strLine);
						break;
					case 3:
						card.setQq(strLine);
						break;
					case 49:
						card.setTelephone(strLine);
						break;
					case 4:
						card.setWechat(strLine);
						break;
					default:
						break;
					}
				}
				
			} else {
				ret = ERROR_UNSUPPORT_CARD;// 不支持的卡片类型
			}
		} else if (ret == -4) {
			ret = ERROR_NOT_RECOGNIZABLE;// 图片不可识别
		} else if (ret == -5) {
			ret = ERROR_NO_TEXT;// 文件中未找到文字
		} else {
			ret = ERROR_OTHER;// 其他识别错误
		}
		if (ret >= 0) {
			listener.onRecognizeHRCard(card);
		} else {
			listener.onRecognizeError(ret);
		}
		return;
	}
}
