package com.pelrofen.hrrecog.sdk;

import android.content.Context;

/**
 * Runs ISBaseSDK.runUpdateCheck on the thread that startUpdateCheck creates, and prints any
 * exception so that it does not leave the thread.
 */
final class UpdateRunnable implements Runnable {
	
	private ISBaseSDK sdk;
	private final Context context;
	
	UpdateRunnable(ISBaseSDK sdk, Context context){
		this.sdk = sdk;
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			ISBaseSDK.runUpdateCheck(this.sdk, this.context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
