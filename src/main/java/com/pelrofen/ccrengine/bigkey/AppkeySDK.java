package com.pelrofen.ccrengine.bigkey;

import com.pelrofen.ccrengine.CommonUtil;

/**
 * 离线 key 的信息
 */
public class AppkeySDK {

	/** 到期日期 yyyymmdd */
	public static String getExpireDate(String appKey) {
		return CommonUtil.getExpireDate(appKey);
	}
}
