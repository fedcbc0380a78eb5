/*
 * Reports an HTTP response's status code as the server result status, with no error text or stack;
 * String.valueOf turns a null status code into the text "null".
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

/**
 * 对http的回复response操作
 */
public class HttpServerResponseAdapter implements ServerResponseAdapter {
	private final HttpResponse response;

	public HttpServerResponseAdapter(HttpResponse response) {
		super();
		this.response = response;
	}

	@Override
	public String getResultStatus() {
		return String.valueOf(response.getHttpStatusCode());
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
