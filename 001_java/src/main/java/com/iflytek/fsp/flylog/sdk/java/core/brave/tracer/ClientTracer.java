/*
 * Abstract contract for tracing an outgoing call on the current thread. The expected order is
 * startNewSpan to open and bind a client span, setClientSent to record cs and the server address,
 * and setClientReceived to record cr, report the span and unbind it. currentSpan narrows the
 * inherited return type to the client-span binder.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.tracer;

import com.iflytek.fsp.flylog.sdk.java.core.brave.AbstractTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.ClientSpanThreadBinder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

/**
 * 作为Client调用其他服务时使用的tracer, 操作当前线程的client span
 */
public abstract class ClientTracer extends AbstractTracer {

    @Override
    public abstract ClientSpanThreadBinder currentSpan();

    /**
     * 开启一个新的client span, 父span为当前的local span, 其次为当前的server span
     */
    public abstract SpanModel startNewSpan(String requestName);

    /**
     * 提交 cs 以及服务端地址
     */
    public abstract void setClientSent(Address serverAddress);

    /**
     * 提交 cr, 结束并上报span
     */
    public abstract void setClientReceived();
}
