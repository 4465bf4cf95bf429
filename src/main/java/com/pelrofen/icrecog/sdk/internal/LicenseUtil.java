package com.pelrofen.icrecog.sdk.internal;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * AppKey 校验。26 位以上为离线 key，带到期日期；更短的 key 需要在线授权。
 */
public class LicenseUtil {

	/** 到期日期 yyyymmdd；早于 2015 年为 null，无法解析为 "error" */
	public static String getExpireDate(String appKey) {
		return com.pelrofen.ccrengine.CommonUtil.getExpireDate(appKey);
	}

	/**
	 * 引擎初始化前的 key 检查：0 为可以交给引擎，否则为 CommonUtil.commentMsg 的错误码。
	 * 在线授权的服务器不在本工程中，无法连接，在线 key 一律按网络错误处理。
	 */
	public static int checkKey(String appKey) {
		if (TextUtils.isEmpty(appKey)) {
			return -1;
		}
		if (appKey.length() < 26) {
			return 204;
		}
		String expire = getExpireDate(appKey);
		if (expire == null || "error".equals(expire)) {
			return -1;
		}
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		return expire.compareTo(today) < 0 ? -3 : 0;
	}
}
