/*
 * Reports an HTTP response's status code string unchanged as the result status, with null for both
 * error text and error stack.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

/**
 * 对http的回复response操作
 */
public class HttpClientResponseAdapter implements ClientResponseAdapter {
	private final HttpResponse response;

	public HttpClientResponseAdapter(HttpResponse response) {
		super();
		this.response = response;
	}

	@Override
	public String getResultStatus() {
		return response.getHttpStatusCode();
	}

	@Override
	public String getError() {
		return null;
	}

	@Override
	public String getErrorStack() {
		return null;
	}
}
