package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

/**
 * 作为Server时，服务返回时的result信息
 * Span提取时对Response操作
 */
public interface ServerResponseAdapter {

    /**
     * 获取返回值的状态，例如http状态码
     */
    String getResultStatus();

    /**
     * 错误信息
     */
    String getError();

    /**
     * 堆栈信息
     */
    String getErrorStack();
}
