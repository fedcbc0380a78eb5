package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

/**
 * Extends HttpRequest with header writing so trace headers can be added to outgoing calls.
 */
public interface HttpClientRequest extends HttpRequest {

    /**
     * 增加header
     * @param headerName 名
     * @param headerValue 值
     */
    void addHeader(String headerName, String headerValue);

    /**
     * 得到请求的参数. 返回值会被尝试序列化成json字符串。
     */
    @Deprecated
    Object getParam();

    /**
     * 获取组件名称
     */
    String getComponentName();
}
