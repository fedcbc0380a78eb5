package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.alibaba.dubbo.common.logger.Logger;
import com.alibaba.dubbo.common.logger.LoggerFactory;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.alibaba.dubbo.rpc.RpcResult;
import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ServerRequestTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ServerResponseTracer;

/**
 * Dubbo server filter that traces incoming calls; tracing is active only after a successful init.
 */
public class BraveDubboServerFilterV1 implements Filter {
    private final static Logger logger = LoggerFactory.getLogger(BraveDubboServerFilterV1.class);

    static volatile ServerRequestTracer requestInterceptor;
    static volatile ServerResponseTracer responseInterceptor;
    static volatile DubboSpanNameProvider spanNameProvider;
    private static volatile boolean initStatus = false;

    /**
     * Any exception, such as init(null) when the bean is closed, turns tracing off, and only a
     * message is logged.
     */
    public static void init(Brave brave) {
        try{
            requestInterceptor = brave.serverRequestTracer();
            responseInterceptor = brave.serverResponseTracer();
            spanNameProvider = new DubboSpanNameProvider();
            initStatus = true;
        }catch (Exception e){
            initStatus = false;
            logger.error("zipkin dubbo server init error!");
        }
    }

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        logger.debug("initStatus =" + initStatus);
        // The span is started from the attachments the calling client put into the RpcContext.
        if (initStatus) {
            try{
                requestInterceptor.beginTrace(new DubboServerRequestAdapter(RpcContext.getContext(),spanNameProvider));
            } catch (RpcException e){
                logger.error("ss error!");
            }
        }

        // The invocation always runs and its result is passed back as is, even if tracing failed;
        // one that throws ends the span with its exception.
        Result result;
        try {
            result = invoker.invoke(invocation);
        } catch (RpcException e) {
            if (initStatus) {
                responseInterceptor.endTrace(new DubboServerResponseAdapter(new RpcResult(e)), "plugin.dubbo.server");
            }
            throw e;
        }

        if (initStatus) {
            try{
                responseInterceptor.endTrace(new DubboServerResponseAdapter(result),"plugin.dubbo.server");
            } catch (RpcException e){
                logger.error("sr error!");
            }
        }
        return result;
    }
}
