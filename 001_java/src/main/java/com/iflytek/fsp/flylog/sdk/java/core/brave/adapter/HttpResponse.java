package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

/**
 * http返回响应.
 */
public interface HttpResponse {

	/**
	 * 返回状态码.
	 */
	String getHttpStatusCode();

}
