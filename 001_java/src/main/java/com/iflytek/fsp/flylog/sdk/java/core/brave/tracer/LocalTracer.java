package com.iflytek.fsp.flylog.sdk.java.core.brave.tracer;

import com.iflytek.fsp.flylog.sdk.java.core.brave.AbstractTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

/**
 * 本地调用使用的tracer, 操作当前线程的local span
 */
public abstract class LocalTracer extends AbstractTracer {

    /**
     * 开启一个类型为local的span, 父span为当前的local span, 其次为当前的server span
     *
     * @param component 本地组件
     * @param operation span名称
     */
    public abstract SpanModel startNewSpan(String component, String operation);

    /**
     * 结束当前local span, 由plugin.brave.local的拦截器决定是否上报
     */
    public abstract void finishSpan();
}
