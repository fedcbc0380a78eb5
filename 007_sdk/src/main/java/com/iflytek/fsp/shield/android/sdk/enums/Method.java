package com.iflytek.fsp.shield.android.sdk.enums;

/**
 * HTTP请求方法
 */
public enum Method {
	GET, POST, PUT, DELETE, PATCH, HEAD, OPTIONS;

	/**
	 * 方法名, 如 "GET"
	 */
	public String getName() {
		// Equal to name(), so a constant's spelling is the method name.
		return name();
	}
}
