/*
 * A passport recognition result backed by the engine's JSON object. Each getter returns the string
 * under one key, or an empty string when that key is absent.
 */
package com.pelrofen.passportsdk;

import org.json.JSONObject;

/**
 * 护照识别结果
 */
public class CardInfo {

	private final JSONObject fields;

	CardInfo(JSONObject fields) {
		this.fields = fields;
	}

	public String getName() {
		return fields.optString("name");
	}

	public String getSex() {
		return fields.optString("sex");
	}

	/** 国籍 */
	public String getNationality() {
		return fields.optString("nationality");
	}

	/** 护照号 */
	public String getNumber() {
		return fields.optString("number");
	}

	/** 有效期，如 2030-1-5 */
	public String getValidity() {
		return fields.optString("validity");
	}

	/** 出生日期，如 1990 Jan 05 */
	public String getBirthday() {
		return fields.optString("birthday");
	}
}
