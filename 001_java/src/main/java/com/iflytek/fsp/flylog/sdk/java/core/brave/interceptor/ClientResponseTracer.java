/*
 * Closes the client span opened for a call. Error, error stack and result status are submitted
 * first. Then the SpanInterceptor configured for the plugin, if there is one, decides whether the
 * span is finished or dropped.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor;

import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ClientResponseAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.PluginInterceptor;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.SpanInterceptor;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.ClientTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientResponseTracer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientResponseTracer.class);
    private final ClientTracer clientTracer;

    public ClientResponseTracer(ClientTracer clientTracer) {
        this.clientTracer = Utils.checkNotNull(clientTracer, "Null clientTracer");
    }

    /**
     * 关闭client调用链请求
     *
     * @param response 客户端返回对象
     * @param plugin 插件唯一标识
     */
    public void endTrace(ClientResponseAdapter response, String plugin) {
        // Anything these getters or submits throw still propagates, but only after the finally
        // block has run, so the keep-or-drop step below is reached even then.
        try {
            //提交error
            clientTracer.submitError(response.getError());

            //提交errorStack
            clientTracer.submitErrorStack(response.getErrorStack());

            //提交接口调用返回状态
            clientTracer.submitReslutStatus(response.getResultStatus());
        } finally {
            SpanInterceptor spanInterceptor = PluginInterceptor.getInterceptor(plugin);
            if (null != spanInterceptor) {
                // The interceptor sees the current span and returns true to keep it.
                boolean result = spanInterceptor.intercept(clientTracer.currentSpan().get());

                if (result) {
                    // 提交client接收结束时间
                    clientTracer.setClientReceived();
                } else {
                    // A rejected span is discarded by clearing the current span without recording
                    // the receive time.
                    clientTracer.currentSpan().setCurrentSpan(null);
                }

            } else {
                // With no interceptor for this plugin, every span is kept and finished.
                clientTracer.setClientReceived();
            }

        }
    }
}
