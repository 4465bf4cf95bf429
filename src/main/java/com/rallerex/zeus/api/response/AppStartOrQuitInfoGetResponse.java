/*
 * Parses the server reply as a JSON object when constructed and throws JSONException if the text
 * is not one. The getters then read fields from it.
 */
package com.rallerex.zeus.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报的应答：{"success":true,"body":...} 或 {"success":false,"code":"...","msg":"..."}。
 */
public class AppStartOrQuitInfoGetResponse {

	private final String body;
	private final JSONObject json;

	public AppStartOrQuitInfoGetResponse(String body) throws JSONException {
		this.body = body;
		this.json = new JSONObject(body);
	}

	public boolean isSuccess() {
		// Gives false when "success" is missing or not a boolean.
		return json.optBoolean("success");
	}

	/** 应答原文 */
	public String getBody() {
		return body;
	}

	public String getErrCode() {
		// Gives an empty string when the field is absent, as getMsg does for "msg".
		return json.optString("code");
	}

	public String getMsg() {
		return json.optString("msg");
	}
}
