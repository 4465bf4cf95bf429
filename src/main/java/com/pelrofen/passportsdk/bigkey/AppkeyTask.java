/*
 * Runnable calling sdk.updateAppkey; any Exception is printed and swallowed rather than propagated
 * to the running thread.
 */
package com.pelrofen.passportsdk.bigkey;

final class AppkeyTask implements Runnable {

	AppkeyTask(AppkeySDK sdk) {
		this.sdk = sdk;
	}

	private AppkeySDK sdk;

	@Override
	public final void run() {
		try {
			sdk.updateAppkey();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
