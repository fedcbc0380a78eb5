package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;

/**
 * http时，作为server时提供的接口
 */
public interface HttpServerRequest extends HttpRequest {
	/**
	 * 得到http请求的header内容
	 */
	String getHttpHeaderValue(String headKey);

    /**
     * 得到正确的客户端地址
     */
	Address getClientAddress();
    /**
     * 真实的本机地址
     */
    String getLocalIp();

    /**
     * 真实的本机提供服务的端口
     */
    Integer getLocalProt();

    /**
     * 请求的body，如果是null，表示没有
     */
    String getBody();
}
