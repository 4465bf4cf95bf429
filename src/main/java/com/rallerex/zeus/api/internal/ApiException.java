/*
 * An exception that carries an error code and a message separately. Its message text joins them as
 * code:msg, for example "500:server error:...".
 */
package com.rallerex.zeus.api.internal;

/**
 * 接口调用失败：客户端参数错误、网络错误或服务端返回的错误码。
 */
public class ApiException extends Exception {

	private final String errCode;
	private final String errMsg;

	public ApiException(String errCode, String errMsg) {
		super(errCode + ":" + errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
