/*
 * Gives the client request tracer what it needs about an outgoing dubbo call: span name,
 * arguments, URL and server address, all read from the RpcContext given at construction.
 * addSpanToRequest works the other way, writing trace ids and the caller's endpoint into that
 * context as attachments under BraveHeaders names, which DubboServerRequestAdapter reads back on
 * the receiving side.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.alibaba.dubbo.rpc.RpcContext;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ClientRequestAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.common.BraveHeaders;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;

public class DubboClientRequestAdapter implements ClientRequestAdapter {

    private RpcContext rpcContext;
    private DubboSpanNameProvider spanNameProvider;

    public DubboClientRequestAdapter(RpcContext rpcContext, DubboSpanNameProvider spanNameProvider) {
        this.rpcContext = rpcContext;
        this.spanNameProvider = spanNameProvider;
    }

    @Override
    public String getSpanName() {
        return spanNameProvider.spanName(rpcContext);
    }

    @Override
    public String getType(){
        return "dubbo";
    }

    /**
     * Either argument may be null, and then its group of attachments is skipped; null values are
     * also skipped one by one, so a span whose parent id is null sends no ParentSpanId key.
     */
    @Override
    public void addSpanToRequest(SpanModel span,Annotation endPoint) {
        if(span != null) {
            setAttachmentIfNotNull(rpcContext, BraveHeaders.TraceId.getName(), span.getTraceId());
            setAttachmentIfNotNull(rpcContext, BraveHeaders.SpanId.getName(), span.getSpanId());
            setAttachmentIfNotNull(rpcContext, BraveHeaders.ParentSpanId.getName(), span.getParentId());
        }
        if(endPoint != null) {
            setAttachmentIfNotNull(rpcContext, BraveHeaders.ClientSend_Ip.getName(), endPoint.getIpv4());
            setAttachmentIfNotNull(rpcContext, BraveHeaders.ClientSend_Application.getName(), endPoint.getApplication());
            setAttachmentIfNotNull(rpcContext, BraveHeaders.ClientSend_Platform.getName(), endPoint.getPlatform());
        }
    }

    /**
     * Leaves the key unset instead of writing null, so the receiver finds it absent.
     */
    private void setAttachmentIfNotNull(RpcContext rpcContext,String key,String value){
        if(value != null) {
            rpcContext.setAttachment(key, value);
        }
    }

    @Override
    public String getParam() {
        // Serializes the whole argument array as one JSON value, with no skipping or truncation,
        // unlike the server side.
        return StringUtil.toJson(rpcContext.getArguments());
    }

    @Override
    public String getURL() {
        return rpcContext.getUrl().getAbsolutePath();
    }

    @Override
    public Address getServerAddress() {
        // Host and port are the remote side of this call, while the platform comes from the global
        // Config and not from the call.
        return new Address("dubbo", Config.getConfig().getPlatform(), rpcContext.getRemoteHost(), rpcContext.getRemotePort(),"business");
    }
}
