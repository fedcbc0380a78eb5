/*
 * Unchecked exception for failures while building or encrypting a request; SignUtil wraps digest
 * and HMAC errors in it.
 */
package com.iflytek.fsp.shield.android.sdk.exception;

/**
 * SDK在构建、加密请求时发生的异常
 */
public class SdkClientException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SdkClientException(String message) {
		super(message);
	}

	public SdkClientException(Throwable cause) {
		super(cause);
	}

	public SdkClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
