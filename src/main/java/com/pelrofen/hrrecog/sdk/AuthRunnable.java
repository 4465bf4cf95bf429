/*
 * Holds the arguments for one license authentication so that ISBaseSDK.authenticate can run on a
 * background thread. initRecognizer starts it when the cached authorization already passes, so it
 * refreshes that cache without blocking.
 */
package com.pelrofen.hrrecog.sdk;

import android.content.Context;
import android.content.SharedPreferences;

final class AuthRunnable implements Runnable{
	
	private ISBaseSDK sdk;
	private final Context context;
	private final String appId;
	private final String appKey;
	private final String signature;
	private final SharedPreferences preferences;
	
	AuthRunnable(ISBaseSDK sdk, Context context, final String appId, String appKey, String signature, SharedPreferences preferences) {
		this.sdk = sdk;
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.signature = signature;
		this.preferences = preferences;
	}

	@Override
	public final void run() {
		// The result code is dropped; only the side effects inside authenticate remain, namely the
		// stored AUTHINFO and the updated secret.
		sdk.authenticate(this.context, this.appId, this.appKey, this.signature, this.preferences);
	}
}
