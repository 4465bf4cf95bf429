/*
 * Sends one API request to serverUrl. execute first validates the client settings and the
 * request's required fields. It then merges the request's text parameters with method and app_key,
 * adds a sign over all of them, and posts the map. A null body or a reply that cannot be parsed as
 * JSON becomes an ApiException with code "500".
 */
package com.rallerex.zeus.api;

import com.rallerex.zeus.api.internal.ApiException;
import com.rallerex.zeus.api.request.AppStartOrQuitInfoGetRequest;
import com.rallerex.zeus.api.response.AppStartOrQuitInfoGetResponse;
import com.rallerex.zeus.api.util.HttpClientUtil;
import com.rallerex.zeus.api.util.RequestUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 应用商店服务端的客户端：参数加上 app_key、method 和签名后 POST 到 serverUrl。
 * 签名为 MD5(secret + 按参数名排序的 name value + secret) 的大写十六进制。
 */
public class DefaultZeusClient {

	private final String serverUrl;
	private final String appKey;
	private final String secret;

	public DefaultZeusClient(String serverUrl, String appKey, String secret) {
		this.serverUrl = serverUrl;
		this.appKey = appKey;
		this.secret = secret;
	}

	public AppStartOrQuitInfoGetResponse execute(AppStartOrQuitInfoGetRequest request) throws ApiException {
		// All three settings are checked before any network call, so a bad configuration fails
		// with ApiException without sending anything.
		RequestUtils.chkEmpty(serverUrl, "serverUrl");
		RequestUtils.chkEmpty(appKey, "app_key");
		RequestUtils.chkEmpty(secret, "secret");
		request.check();

		// A TreeMap keeps the parameters sorted by name.
		Map<String, String> params = new TreeMap<String, String>(request.getTextParams());
		params.put("method", request.getApiMethodName());
		params.put("app_key", appKey);
		// sign is computed after method and app_key are added, so both are covered by the
		// signature.
		params.put("sign", sign(params, secret));

		String body = HttpClientUtil.doPost(serverUrl, params);
		if (body == null) {
			throw new ApiException("500", "server error:no response from " + serverUrl);
		}
		try {
			// The response constructor parses JSON, so non-JSON text lands in the catch below.
			return new AppStartOrQuitInfoGetResponse(body);
		} catch (Exception e) {
			throw new ApiException("500", "server error:invalid response:" + body);
		}
	}

	/** params 须按名称排序，空值不参与 */
	public static String sign(Map<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder(secret);
		// The map is re-sorted here, so callers may pass any Map order.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			// The sign entry itself and any null or empty values are skipped. For example, secret
			// "s" with a=1, b="" and c=2 hashes "sa1c2s".
			if (!"sign".equals(e.getKey()) && e.getValue() != null && e.getValue().length() > 0) {
				sb.append(e.getKey()).append(e.getValue());
			}
		}
		sb.append(secret);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two uppercase hex digits, giving 32 characters for an MD5
				// digest.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Java platforms are required to support MD5 and UTF-8, so this path is not expected
			// in normal use.
			throw new IllegalStateException(e);
		}
	}
}
