package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

/**
 * 作为Server时，进行span提取时，需要此接口获取对应的信息
 * Span提取时对Request操作
 */
public interface ServerRequestAdapter {
    /**
     * 得到从ClientRequest传递而来的Span
     */
    SpanModel getClientSpan();

    /**
     * server时的span名称.
     */
    String getSpanName();

    /**
     * 请求参数，用于排错分析
     */
    String getParam();

    /**
     * 调用的URL地址，可以合理推理出server端的名称信息，例如域名信息或者dubbo service及group
     */
    String getURL();
    /**
     * 请求调用方式： dubbo,http...
     *
     */
    String getType();
    /**
     * 得到请求过来的Client地址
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

}
