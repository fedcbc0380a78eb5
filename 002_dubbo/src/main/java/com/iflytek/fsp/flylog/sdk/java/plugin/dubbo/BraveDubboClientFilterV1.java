/*
 * Traces each outgoing dubbo call: before the call it opens a client span and writes its ids into
 * the call's RpcContext, and after the call it closes the span from the result. State lives in
 * static volatile fields set by init, so every filter instance reads the same tracers. Both trace
 * steps run only while initStatus is true, and an RpcException thrown while tracing is logged and
 * does not stop the call.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.alibaba.dubbo.common.logger.Logger;
import com.alibaba.dubbo.common.logger.LoggerFactory;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ClientRequestTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ClientResponseTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;

/**
 * Dubbo client filter that traces outgoing calls; tracing is active only after a successful init.
 */
public class BraveDubboClientFilterV1 implements Filter {
    private final static Logger logger = LoggerFactory.getLogger(BraveDubboClientFilterV1.class);
    static volatile ClientRequestTracer requestTracer;
    static volatile ClientResponseTracer responseTracer;
    static volatile DubboSpanNameProvider spanNameProvider;
    static volatile Annotation endPoint;
    private static volatile boolean initStatus = false;

    /**
     * Any exception, such as init(null) when the bean is closed, turns tracing off. Only a message
     * is logged, not the exception.
     */
    public static void init(Brave brave) {
        try {
            requestTracer = brave.clientRequestTracer();
            responseTracer = brave.clientResponseTracer();
            spanNameProvider = new DubboSpanNameProvider();
            endPoint = Config.getConfig().getEndpoint();
            // Set last so that a thread reading true through this volatile flag also sees the
            // tracers, provider and endpoint assigned above.
            initStatus = true;
        } catch (Exception e) {
            initStatus = false;
            logger.error("zipkin dubbo client init error!");
        }
    }

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) {
        logger.debug("initStatus =" + initStatus);
        if(initStatus) {
            try{
                // RpcContext.getContext() is the context of the call about to be made, so the
                // adapter's span-id and endpoint attachments travel with this invocation; endPoint
                // is the one read from Config at init.
                requestTracer.beginTrace(new DubboClientRequestAdapter(RpcContext.getContext(),spanNameProvider),endPoint);
            }catch (RpcException e){
                logger.error("zipkin cs error!");
            }
        }

        // The call runs whether tracing is off or beginTrace failed.
        Result result = invoker.invoke(invocation);

        if(initStatus) {
            try{
                // The client response adapter reports no status or error, so this step only closes
                // the span under the plugin name.
                responseTracer.endTrace(new DubboClientResponseAdapter(result),"plugin.dubbo.client");
            }catch (RpcException e){
                logger.error("zipkin cr error!");
            }
        }
        return result;
    }
}
