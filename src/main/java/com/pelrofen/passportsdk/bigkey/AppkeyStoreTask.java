/*
 * Wraps one call to sdk.storeAppkey so it can be handed to an executor or thread; the constructor
 * captures every argument and run forwards them unchanged, in the same order.
 */
package com.pelrofen.passportsdk.bigkey;

import android.content.Context;
import android.content.SharedPreferences;

final class AppkeyStoreTask implements Runnable {
	private final String appKey;
	private final String appSecret;
	private final String token;
	private final Context context;
	private final SharedPreferences prefs;
	private AppkeySDK sdk;

	AppkeyStoreTask(AppkeySDK sdk, Context con, String appKey, String appSecret, String token, SharedPreferences prefs) {
		this.sdk = sdk;
		this.context = con;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.token = token;
		this.prefs = prefs;
	}

	@Override
	public final void run() {
		sdk.storeAppkey(context, appKey, appSecret, token, prefs);
	}
}
