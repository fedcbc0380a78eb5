/*
 * Opens a client-side span for an outgoing call. A new span is started from the adapter's span
 * name and handed back to the adapter with the endpoint, so the adapter decides how the span
 * travels with the request. The span is then tagged with type, parameters and URL, and is marked
 * as sent last.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor;

import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ClientRequestAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.ClientTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;

public class ClientRequestTracer {

    private final ClientTracer clientTracer;

    public ClientRequestTracer(ClientTracer clientTracer) {
        // The tracer goes through Utils.checkNotNull when the object is built, so beginTrace calls
        // it without null checks of its own.
        this.clientTracer = Utils.checkNotNull(clientTracer, "Null clientTracer");
    }

    /**
     * 初始化请求调用链数据
     *
     * @param request  客户端请求对象
     * @param endPoint 服务节点信息
     */
    public void beginTrace(ClientRequestAdapter request,
                           Annotation endPoint) {
        // 开启一个span
        SpanModel span = clientTracer.startNewSpan(request.getSpanName());

        // 将span注入到request中
        request.addSpanToRequest(span, endPoint);

        //提交调用链类型
        clientTracer.submitType(request.getType());

        //提交请求参数
        clientTracer.submitParam(request.getParam());

        //提交请求URL
        clientTracer.submitServerURL(request.getURL());

        // 提交client请求发送（服务端地址）
        clientTracer.setClientSent(request.getServerAddress());
    }
}
