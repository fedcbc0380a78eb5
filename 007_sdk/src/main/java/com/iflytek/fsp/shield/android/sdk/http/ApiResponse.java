/*
 * Mutable holder of one HTTP response, filled through setters: status code and reason phrase,
 * content type, charset, raw body bytes and a header map with one value per name. Fields stay null
 * or 0 until they are set. The body is kept as raw bytes, with the charset stored beside it.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 网关的http响应
 */
public class ApiResponse {
	private int statusCode;
	private String statusReasonPhrase;
	private String contentType;
	private Charset charset;
	private byte[] body;
	private Map<String, String> headers;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusReasonPhrase() {
		return statusReasonPhrase;
	}

	public void setStatusReasonPhrase(String statusReasonPhrase) {
		this.statusReasonPhrase = statusReasonPhrase;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Charset getCharset() {
		return charset;
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}
}
