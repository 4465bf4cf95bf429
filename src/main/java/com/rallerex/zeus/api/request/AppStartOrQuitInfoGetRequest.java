/*
 * Parameters for the app start/quit report. DefaultZeusClient calls check, then getTextParams and
 * getApiMethodName, and signs and posts the result.
 */
package com.rallerex.zeus.api.request;

import com.rallerex.zeus.api.internal.ApiException;
import com.rallerex.zeus.api.util.RequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用启动/退出上报。
 */
public class AppStartOrQuitInfoGetRequest {

	private String uuid;
	private String appIdetifier;
	private String version;
	private String status;
	private String time;
	private long timestamp;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setAppIdetifier(String appIdetifier) {
		this.appIdetifier = appIdetifier;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getApiMethodName() {
		// DefaultZeusClient sends this value as the "method" parameter.
		return "app.startOrQuit.info.get";
	}

	/** 必填参数检查 */
	public void check() throws ApiException {
		// Only uuid, appIdetifier and status are required; version, time and timestamp may be left
		// unset.
		RequestUtils.chkEmpty(uuid, "uuid");
		RequestUtils.chkEmpty(appIdetifier, "appIdetifier");
		RequestUtils.chkEmpty(status, "status");
	}

	public Map<String, String> getTextParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("appIdetifier", appIdetifier);
		params.put("version", version);
		params.put("status", status);
		params.put("time", time);
		// The timestamp is always sent, as "0" when unset, so it always takes part in the
		// signature. A null version or time is put in the map but skipped by the signer.
		params.put("timestamp", String.valueOf(timestamp));
		return params;
	}
}
