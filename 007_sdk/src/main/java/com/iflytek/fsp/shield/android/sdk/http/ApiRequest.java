/*
 * Carries one gateway call. Scheme, method, path, auth type and group come from the constructor,
 * and host and port are set afterwards. addParam sorts parameters by position into five
 * MultiValueAbleHttpParams holders. Raw body bytes are held separately in body.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import com.iflytek.fsp.shield.android.sdk.enums.Method;
import com.iflytek.fsp.shield.android.sdk.enums.ParamPosition;

/**
 * 一次网关api请求; host和port由BaseApp在发送前填入
 */
public class ApiRequest {
	/** "HTTP" 或 "HTTPS" */
	private String scheme;
	/**
	 * Null and 0 until setHost and setPort run.
	 */
	private String host;
	private int port;
	/** 可含 [name] 形式的path参数 */
	private String path;
	private Method method;
	/** SdkConstant.AUTH_TYPE_DEFAULT 或 AUTH_TYPE_ENCRYPT */
	private int authType;
	private String groupId;

	/**
	 * Each holder is created with the request, so a getter returns a non-null holder unless a
	 * setter has replaced it with null.
	 */
	private MultiValueAbleHttpParams<String> headers = new MultiValueAbleHttpParams<String>();
	private MultiValueAbleHttpParams<String> querys = new MultiValueAbleHttpParams<String>();
	private MultiValueAbleHttpParams<String> pathParams = new MultiValueAbleHttpParams<String>();
	private MultiValueAbleHttpParams<String> formParams = new MultiValueAbleHttpParams<String>();
	/** byte[] 或 MultipartFile */
	private MultiValueAbleHttpParams<Object> multiFormParams = new MultiValueAbleHttpParams<Object>();
	/**
	 * Not initialized, so null until setBody runs.
	 */
	private byte[] body;

	public ApiRequest(String scheme, Method method, String path, int authType, String groupId) {
		this.scheme = scheme;
		this.method = method;
		this.path = path;
		this.authType = authType;
		this.groupId = groupId;
	}

	/**
	 * 按位置添加参数; MULTIFORM 的值为 byte[] 或 MultipartFile, 其余为字符串
	 */
	public void addParam(String name, Object value, ParamPosition position) {
		// A null position throws NullPointerException from the switch; MULTIFORM and any position
		// not listed fall to default and keep the value unconverted.
		switch (position) {
			case HEADER:
				// A null value becomes the four-letter text null rather than being skipped.
				headers.append(name, String.valueOf(value));
				break;
			case QUERY:
				querys.append(name, String.valueOf(value));
				break;
			case PATH:
				pathParams.append(name, String.valueOf(value));
				break;
			case FORM:
				formParams.append(name, String.valueOf(value));
				break;
			default:
				multiFormParams.append(name, value);
		}
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Method getMethod() {
		return method;
	}

	public int getAuthType() {
		return authType;
	}

	public String getGroupId() {
		return groupId;
	}

	public MultiValueAbleHttpParams<String> getHeaders() {
		return headers;
	}

	public MultiValueAbleHttpParams<String> getQuerys() {
		return querys;
	}

	public MultiValueAbleHttpParams<String> getPathParams() {
		return pathParams;
	}

	public MultiValueAbleHttpParams<String> getFormParams() {
		return formParams;
	}

	public void setFormParams(MultiValueAbleHttpParams<String> formParams) {
		this.formParams = formParams;
	}

	public MultiValueAbleHttpParams<Object> getMultiFormParams() {
		return multiFormParams;
	}

	public void setMultiFormParams(MultiValueAbleHttpParams<Object> multiFormParams) {
		this.multiFormParams = multiFormParams;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
