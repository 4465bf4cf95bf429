/*
 * Plain holder of two strings, md and jsData. The constructor sets only jsData, so md stays null
 * until setMd is called.
 */
package com.velsaza.nydzy_m.util;

/**
 * 自定义Js事件实体类
 */
public class JsEvent {

	// 事件名称
	private String md;

	public String getMd() {
		return md;
	}

	public void setMd(String md) {
		this.md = md;
	}

	// 参数
	private String jsData;

	public JsEvent(String jsData) {

		this.jsData = jsData;
	}

	public String getJsData() {
		return jsData;
	}

	public void setJsData(String jsData) {
		this.jsData = jsData;
	}

}
