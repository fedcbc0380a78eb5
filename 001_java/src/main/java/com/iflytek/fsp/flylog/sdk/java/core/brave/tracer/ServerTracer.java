/*
 * Abstract contract for tracing an incoming request on the current thread. The span is bound with
 * setStateCurrentTrace, its arrival is recorded with setServerReceived, and setServerSend closes
 * and reports it. spanFactory exposes the factory the span can be built from, and clearCurrentSpan
 * unbinds without reporting.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.tracer;

import com.iflytek.fsp.flylog.sdk.java.core.brave.AbstractTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.SpanFactory;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

/**
 * 作为Server接收请求时使用的tracer, 操作当前线程的server span
 */
public abstract class ServerTracer extends AbstractTracer {

    public abstract SpanFactory spanFactory();

    public abstract void clearCurrentSpan();

    /**
     * 将span命名并设为当前线程的server span
     */
    public abstract void setStateCurrentTrace(SpanModel span, String spanName);

    /**
     * 提交 sr (本地ip、端口) 以及客户端地址
     */
    public abstract void setServerReceived(Address clientAddress, String localIp, Integer localPort);

    /**
     * 提交 ss, 结束并上报span
     */
    public abstract void setServerSend();
}
