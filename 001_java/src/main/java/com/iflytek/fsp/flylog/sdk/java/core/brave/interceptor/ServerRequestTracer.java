/*
 * Starts server-side tracing for an incoming request. The thread's current span is cleared, and a
 * span is joined from the caller's context or newly created. It is made current under the
 * request's name and then tagged with the received event, type, parameters and URL.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor;

import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ServerRequestAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.ServerTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;

import java.util.logging.Logger;

public class ServerRequestTracer {

    /**
     * Uses java.util.logging, so the fine-level messages below follow that framework's
     * configuration rather than SLF4J's.
     */
    private static final Logger LOGGER = Logger.getLogger(ServerRequestTracer.class.getName());

    private final ServerTracer serverTracer;

    public ServerRequestTracer(ServerTracer serverTracer) {
        this.serverTracer = Utils.checkNotNull(serverTracer, "Null serverTracer");
    }

    /**
     * 初始化服务端调用链请求
     *
     * @param request 服务端请求对象
     */
    public void beginTrace(final ServerRequestAdapter request) {
        // 清除当前线程的span
        serverTracer.clearCurrentSpan();

        // 从请求中获取客户端span
        final SpanModel clientSpan = request.getClientSpan();

        // 加入客户端span或创建一个新span
        final SpanModel span;
        // Joining needs a client span with both a trace id and a span id. A client span missing
        // either one is ignored, and nextSpan(null) starts a fresh span instead. For example, a
        // request carrying a trace id but no span id begins a trace of its own.
        if (clientSpan != null && clientSpan.getTraceId() != null && clientSpan.getSpanId() != null) {
            LOGGER.fine("Received span information as part of request.");

            span = serverTracer.spanFactory().joinSpan(clientSpan);
        } else {

            LOGGER.fine("Received no span state.");
            span = serverTracer.spanFactory().nextSpan(null);
        }

        //设置当前上下文
        serverTracer.setStateCurrentTrace(span, request.getSpanName());

        //提交服务端接收请求(客户端地址、本地ip、本地端口)
        serverTracer.setServerReceived(request.getClientAddress(), request.getLocalIp(), request.getLocalProt());

        //提交调用链类型
        serverTracer.submitType(request.getType());

        //提交请求参数
        serverTracer.submitParam(request.getParam());

        //提交请求URL
        serverTracer.submitServerURL(request.getURL());
    }
}
