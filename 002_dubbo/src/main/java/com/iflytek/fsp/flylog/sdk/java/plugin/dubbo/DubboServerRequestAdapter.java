/*
 * Gives the server request tracer the data of an incoming dubbo call, read from the RpcContext
 * given at construction. getClientSpan rebuilds the caller's span ids and client endpoint from the
 * attachments that the client adapter wrote. It also stores the client address, so
 * getClientAddress returns null until getClientSpan has run on the same instance. Each argument is
 * filtered and truncated before the list is serialized.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.alibaba.dubbo.rpc.RpcContext;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ServerRequestAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.common.BraveHeaders;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DubboServerRequestAdapter implements ServerRequestAdapter {

    private RpcContext rpcContext;
    private DubboSpanNameProvider spanNameProvider;
    private Address clientAddress;

    public DubboServerRequestAdapter(RpcContext rpcContext, DubboSpanNameProvider spanNameProvider) {
        this.rpcContext = rpcContext;
        this.spanNameProvider = spanNameProvider;
    }

    @Override
    public SpanModel getClientSpan() {
        String parentSpanId = rpcContext.getAttachment(BraveHeaders.ParentSpanId.getName());
        String traceId = rpcContext.getAttachment(BraveHeaders.TraceId.getName());
        String spanId = rpcContext.getAttachment(BraveHeaders.SpanId.getName());
        String cs_ip = rpcContext.getAttachment(BraveHeaders.ClientSend_Ip.getName());
        String cs_application = rpcContext.getAttachment(BraveHeaders.ClientSend_Application.getName());
        String cs_platform  = rpcContext.getAttachment(BraveHeaders.ClientSend_Platform.getName());
        // The port is null because the client sends no port attachment; any attachment the client
        // did not send is read as null here.
        clientAddress = new Address(cs_application,cs_platform,cs_ip,null,"business");
        return new SpanModel(traceId,spanId,parentSpanId);
    }

    @Override
    public String getSpanName() {
        return spanNameProvider.spanName(rpcContext);
    }

    @Override
    public String getParam() {
        Object[] arguments = rpcContext.getArguments();
        List<Object> param = new ArrayList<>();
        for (Object arg: arguments) {
            // binary arguments are skipped; others are serialized and truncated to 10000 chars
            if(!(arg instanceof byte[])) {
                String s = StringUtil.toJson(arg);
                if(s.length() > 10000){
                    s = s.substring(0,10000);
                }
                param.add(s);
            }
        }
        // Each list element is already JSON text, so the result is a JSON array of strings; for
        // example, a 15000-char argument keeps only its first 10000 chars.
        return StringUtil.toJson(param);
    }

    @Override
    public String getURL() {
        return rpcContext.getUrl().getAbsolutePath();
    }

    @Override
    public String getType() {
        return "dubbo";
    }

    @Override
    public Address getClientAddress(){
        // Set only as a side effect of getClientSpan.
        return clientAddress;
    }

    @Override
    public String getLocalIp() {
        return rpcContext.getLocalHost();
    }

    @Override
    public Integer getLocalProt() {
        return rpcContext.getLocalPort();
    }
}
