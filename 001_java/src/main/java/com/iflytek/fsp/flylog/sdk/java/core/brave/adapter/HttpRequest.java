package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

import java.util.Collection;

/**
 * http方式通讯时的http请求.
 */
public interface HttpRequest {

    /**
     * 请求路径，用作span名称.
     */
    String getRequestPath();

    /**
     * 调用URL地址.
     */
    String getURL();

    /**
     * 获取所有的请求参数的key
     */
    Collection<String> getParameters();

    /**
     * 通过请求参数的key获取value
     * 
     * @param parmaterName 名值对的key
     * @return value
     */
    String getParameter(String parmaterName);

}
