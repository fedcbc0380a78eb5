/*
 * Ends server-side tracing for a request. Error, error stack and result status are submitted
 * first. Then a SpanInterceptor looked up by plugin name decides whether the server-send event is
 * recorded or the current span is cleared.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor;

import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ServerResponseAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.PluginInterceptor;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.SpanInterceptor;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.ServerTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerResponseTracer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerResponseTracer.class.getName());

    private final ServerTracer serverTracer;

    public ServerResponseTracer(ServerTracer serverTracer) {
        this.serverTracer = Utils.checkNotNull(serverTracer, "Null serverTracer");
    }

    /**
     * 关闭服务端调用链请求
     *
     * @param response 服务端返回对象
     * @param plugin 插件唯一标识
     */
    public void endTrace(final ServerResponseAdapter response, String plugin) {
        // Logged at info level on every call, so there is one entry per finished request.
        LOGGER.info("Sending server send.");
        // The finally block runs even when a getter or submit throws, so the keep-or-drop decision
        // below is reached before the exception propagates.
        try{
            //提交error
            serverTracer.submitError(response.getError());

            //提交errorStack
            serverTracer.submitErrorStack(response.getErrorStack());

            //提交接口调用返回状态
            serverTracer.submitReslutStatus(response.getResultStatus());

        } finally {
            SpanInterceptor spanInterceptor = PluginInterceptor.getInterceptor(plugin);
            if (null != spanInterceptor) {
                boolean result = spanInterceptor.intercept(serverTracer.currentSpan().get());
                if (result) {
                    // 提交服务端返回时间
                    serverTracer.setServerSend();
                } else {
                    // A rejected span is dropped by clearing the current span, so no server-send
                    // event is recorded for it.
                    serverTracer.clearCurrentSpan();
                }
            } else {
                // Without an interceptor, the span is always completed.
                serverTracer.setServerSend();
            }

        }
    }
}
