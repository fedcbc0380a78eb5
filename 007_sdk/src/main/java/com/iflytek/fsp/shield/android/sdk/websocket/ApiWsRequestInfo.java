/*
 * Describes one websocket request: a path template, an auth type and a group id fixed at
 * construction, plus host, port, path parameters and query parameters. The path and query
 * parameter holders are multi-valued, so adding the same name twice keeps both values. BaseWsApp
 * fills in host and port and rewrites the path before building the URL.
 */
package com.iflytek.fsp.shield.android.sdk.websocket;

import com.iflytek.fsp.shield.android.sdk.http.MultiValueAbleHttpParams;

import java.io.Serializable;

public final class ApiWsRequestInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 5736536680650635945L;

	private String host;
	private int port;
	private String path;
	private String groupId;
	private int authType;

	private MultiValueAbleHttpParams<String> pathParams;
	private MultiValueAbleHttpParams<String> querys;

	/**
	 * Both parameter holders start empty, so addPathParams and addQuery can append at once; host
	 * stays null and port 0 until set.
	 */
	public ApiWsRequestInfo(String path, int authType, String groupId) {
		this.pathParams = new MultiValueAbleHttpParams<>();
		this.querys = new MultiValueAbleHttpParams<>();
		this.path = path;
		this.authType = authType;
		this.groupId = groupId;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void addPathParams(String name, String value) {
		this.pathParams.append(name, value);
	}

	public void addQuery(String key, String value) {
		this.querys.append(key, value);
	}

	/**
	 * Replaces the whole holder, so later addPathParams calls append to the new one; passing null
	 * makes those calls throw NullPointerException.
	 */
	public void setPathParams(MultiValueAbleHttpParams<String> pathParams) {
		this.pathParams = pathParams;
	}

	public void setQuerys(MultiValueAbleHttpParams<String> querys) {
		this.querys = querys;
	}

	/**
	 * After a connect this holds the path with parameters already substituted, not the original
	 * template.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getAuthType() {
		return authType;
	}

	public String getPath() {
		return path;
	}

	public MultiValueAbleHttpParams<String> getPathParams() {
		return pathParams;
	}

	public MultiValueAbleHttpParams<String> getQuerys() {
		return querys;
	}
}
