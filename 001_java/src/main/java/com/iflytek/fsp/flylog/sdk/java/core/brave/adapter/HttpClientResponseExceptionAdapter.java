/*
 * Turns an exception thrown during a client call into a response description. The status is always
 * the HTTP_500 constant, the error is the exception's localized message, and the stack comes from
 * Utils.getErrorStack.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.HttpStatus;

/**
 * 针对一次调用所发生的异常.
 */
public class HttpClientResponseExceptionAdapter implements ClientResponseAdapter {

	private final Exception e;

	public HttpClientResponseExceptionAdapter(Exception e) {
		super();
		this.e = e;
	}

	@Override
	public String getResultStatus() {
		return HttpStatus.HTTP_500;
	}

	@Override
	public String getError() {
		return e.getLocalizedMessage();
	}

	@Override
	public String getErrorStack() {
		return Utils.getErrorStack(e);
	}

}
