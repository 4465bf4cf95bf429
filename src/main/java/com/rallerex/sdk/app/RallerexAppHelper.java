/*
 * Wraps AuthChecker so that any Throwable it raises counts as a rejection: isLogin returns false
 * and getAppKeyByPublic returns an empty string.
 */
package com.rallerex.sdk.app;

import com.rallerex.sdk.auth.AuthChecker;

/**
 * 应用商店的登录校验和 appkey。都依靠 AuthChecker 的公钥与常量，取不到时一律拒绝。
 */
public class RallerexAppHelper {

	/** 应用商店传来的用户名和 key 是否通过校验；校验不能进行时为 false */
	public static boolean isLogin(String username, String key) {
		try {
			return AuthChecker.verify(username, key);
		} catch (Throwable t) {
			return false;
		}
	}

	/** 用应用商店公钥对包名签名得到的 appkey；签不出时为 "" */
	public static String getAppKeyByPublic(String packageName) {
		try {
			return AuthChecker.sign(packageName);
		} catch (Throwable t) {
			return "";
		}
	}
}
