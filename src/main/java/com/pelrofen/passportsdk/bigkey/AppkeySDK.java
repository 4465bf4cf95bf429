/*
 * Stores the key, secret and token in the given preferences. updateAppkey always throws
 * IOException, so callers have to handle a failed refresh.
 */
package com.pelrofen.passportsdk.bigkey;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * 在线 key：保存服务器下发的 key、secret 和 token，并在后台刷新。
 */
public class AppkeySDK {

	public void storeAppkey(Context context, String appKey, String appSecret, String token, SharedPreferences prefs) {
		// commit writes synchronously on the calling thread.
		prefs.edit().putString("appKey", appKey).putString("appSecret", appSecret).putString("token", token).commit();
	}

	/** 刷新需要厂商的授权服务器，本工程中没有它的地址 */
	public void updateAppkey() throws IOException {
		// The exception is thrown unconditionally.
		throw new IOException("no licence server to refresh the app key from");
	}
}
