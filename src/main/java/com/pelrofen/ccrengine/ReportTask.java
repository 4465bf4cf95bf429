/*
 * A Runnable that calls CommonUtil.report for the key given at construction.
 */
package com.pelrofen.ccrengine;

/**
 * 在子线程里发送更新报文
 */
public class ReportTask implements Runnable {

	private final String key;

	public ReportTask(String key) {
		this.key = key;
	}

	@Override
	public void run() {
		CommonUtil.report(key);
	}
}
