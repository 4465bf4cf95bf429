/*
 * Recognizes a bank card in an image file. init runs the offline key check and, only when it
 * passes, the recognizer engine's own init; it stores the resulting code in CommonUtil.code and
 * sends a report after a success. recognizeSelect reads the image in "bank" mode and turns the
 * found box and its JSON data into a ResultData, writing the card's corners into the caller's
 * array.
 */
package com.pelrofen.ccrengine;

import android.content.Context;

import com.pelrofen.icrecog.sdk.internal.LicenseUtil;
import com.pelrofen.recognizer.CardRecognizer;

/**
 * 银行卡识别：检查 key 后初始化引擎，识别选定的图片。
 */
public class CCREngine {

	private boolean initialized;

	/** 识别结果 */
	public static class ResultData {
		private final String cardNumber;
		private final String cardInsName;
		private final int bankCardType;

		ResultData(String cardNumber, String cardInsName, int bankCardType) {
			this.cardNumber = cardNumber;
			this.cardInsName = cardInsName;
			this.bankCardType = bankCardType;
		}

		/** 卡号，可能带空格 */
		public String getCardNumber() {
			return cardNumber;
		}

		/** 发卡行 */
		public String getCardInsName() {
			return cardInsName;
		}

		/** 1 借记卡，2 信用卡 */
		public int getBankCardType() {
			return bankCardType;
		}
	}

	/** 0 为成功，其余见 CommonUtil.commentMsg */
	public int init(Context context, String appKey) {
		int code = LicenseUtil.checkKey(appKey);
		if (code == 0) {
			code = CardRecognizer.init(appKey);
		}
		// CommonUtil.code is accessed through the class, so it holds the code of the most recent
		// init across all instances.
		CommonUtil.code = code;
		if (code == 0) {
			CommonUtil.reportCheck(context, CommonUtil.getReportType(appKey), appKey,
					context.getSharedPreferences("CCREngine", Context.MODE_PRIVATE));
		}
		initialized = code == 0;
		return code;
	}

	/** 识别图片中的银行卡，border 返回卡片四角；不是银行卡时为 null */
	public ResultData recognizeSelect(String imgPath, int[] border) {
		CardRecognizer.Found found = CardRecognizer.read(imgPath, "bank");
		if (found == null) {
			return null;
		}
		// Corners are x,y pairs clockwise from top-left. For example, left 10, top 20, width 100
		// and height 60 give 10,20, 110,20, 110,80, 10,80.
		int[] corners = {found.left, found.top, found.left + found.width, found.top,
				found.left + found.width, found.top + found.height, found.left, found.top + found.height};
		// At most eight values are copied: a shorter border receives only the first corners, and a
		// longer one keeps its extra slots unchanged.
		System.arraycopy(corners, 0, border, 0, Math.min(border.length, 8));
		// A missing "type" becomes 1 and a missing "number" becomes null, but a missing "insName"
		// becomes an empty string.
		return new ResultData(found.data.optString("number", null), found.data.optString("insName"),
				found.data.optInt("type", 1));
	}

	public void release() {
		initialized = false;
	}
}
