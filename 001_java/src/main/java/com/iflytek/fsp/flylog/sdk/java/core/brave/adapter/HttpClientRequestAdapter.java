/*
 * Adapts an HttpClientRequest to ClientRequestAdapter so an outgoing HTTP call can carry tracing
 * data and describe itself. The span name and URL come straight from the request and the type is
 * fixed to http. addSpanToRequest writes trace and caller headers into the request, and
 * getServerAddress derives the callee's address from the URL.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.common.BraveHeaders;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;

import java.net.URL;

/**
 * 对象request的适配器.
 **/
public class HttpClientRequestAdapter implements ClientRequestAdapter {

    private final HttpClientRequest request;

    public HttpClientRequestAdapter(HttpClientRequest request) {
        this.request = request;
    }

    @Override
    public String getSpanName() {
        return request.getRequestPath();
    }

    @Override
    public String getType() {
        return "http";
    }

    @Override
    public void addSpanToRequest(SpanModel span, Annotation endPoint) {
        // The trace id, span id and parent id headers let the receiving server rebuild this span;
        // a null span or any null id simply adds no header.
        if (span != null) {
            setHeaderIfNotNull(request, BraveHeaders.TraceId.getName(), span.getTraceId());
            setHeaderIfNotNull(request, BraveHeaders.SpanId.getName(), span.getSpanId());
            setHeaderIfNotNull(request, BraveHeaders.ParentSpanId.getName(), span.getParentId());
        }
        if (endPoint != null) {
            setHeaderIfNotNull(request, BraveHeaders.ClientSend_Ip.getName(), endPoint.getIpv4());
            setHeaderIfNotNull(request, BraveHeaders.ClientSend_Application.getName(), endPoint.getApplication());
            setHeaderIfNotNull(request, BraveHeaders.ClientSend_Platform.getName(), endPoint.getPlatform());
        }

    }

    private void setHeaderIfNotNull(HttpClientRequest request, String header, String value) {
        if (value != null) {
            request.addHeader(header, value);
        }
    }

    @Override
    public String getParam() {
        // Serializes the request's untyped param object to a JSON string through
        // StringUtil.toJson.
        return StringUtil.toJson(request.getParam());
    }

    @Override
    public String getURL() {
        return  request.getURL();
    }

    @Override
    public Address getServerAddress() {

        try {

            URL url = new URL(request.getURL());
            int port = url.getDefaultPort();
            if (url.getPort() > 0) {
                port = url.getPort();
            }
            Address address = new Address(request.getComponentName(), Config
                    .getConfig().getPlatform(), url.getHost(), port, "business");
            return address;
        } catch (Exception e) {
            return null;
        }
    }

}
