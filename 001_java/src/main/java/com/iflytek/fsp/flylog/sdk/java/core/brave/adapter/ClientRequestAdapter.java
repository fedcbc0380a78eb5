package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

/**
 * 作为Client时，调用其他Server的请求时的请求的参数.
 * 用于span的提取
 */
public interface ClientRequestAdapter {
    /**
     * client时的span名称.
     */
    String getSpanName();
    /**
     * 类型：dubbo,http,rest等
     */
    String getType();

    /**
     * 将span与客户端端点信息写入client request中去，用于server的span构造
     */
    void addSpanToRequest(SpanModel span, Annotation endPoint);

    /**
     * 请求的参数，可能为空
     */
    String getParam();

    /**
     * 请求的地址
     */
    String getURL();


    /**
     * 得到此client请求的另外一个server的地址.
     */
    Address getServerAddress();

}
