/*
 * Adapts an HttpServletRequest to the tracing request interface. Headers, path, URL, parameters
 * and local address are read directly from the servlet request. The client address prefers tracing
 * headers sent by the caller and falls back to socket and configuration values. A body is returned
 * only when the request's media type appears in the "plugin.servlet" content-type setting and the
 * request is the buffering wrapper.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.servlet;

import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpServerRequest;
import com.iflytek.fsp.flylog.sdk.java.core.brave.common.BraveHeaders;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ServletHttpServerRequest implements HttpServerRequest {

    private final HttpServletRequest request;

    public ServletHttpServerRequest(HttpServletRequest request) {
        this.request = request;
    }

    public String getHttpHeaderValue(String headerName) {
        return request.getHeader(headerName);
    }

    public String getRequestPath() {
        return request.getRequestURI();
    }

    public String getURL() {
        return getCompleteURL();
    }

    public Collection<String> getParameters() {
        // The enumeration is copied into a new list, so callers get a snapshot of the parameter
        // names.
        Enumeration<String> attributeNames = request.getParameterNames();
        List<String> list = new ArrayList<String>();
        while (attributeNames.hasMoreElements()) {
            list.add(attributeNames.nextElement());
        }
        return list;
    }

    public String getParameter(String name) {
        return request.getParameter(name);
    }

    public Address getClientAddress() {
        String ip = getHttpHeaderValue(BraveHeaders.ClientSend_Ip.getName());
        String application = getHttpHeaderValue(BraveHeaders.ClientSend_Application.getName());
        String platform = getHttpHeaderValue(BraveHeaders.ClientSend_Platform.getName());

        // Each missing header is filled in separately, so a caller may send any subset of the
        // three.
        if (ip == null) {
            ip = request.getRemoteAddr();
        }

        if (application == null) {
            // For an application configured as "order", a caller without the header is recorded as
            // "order-client".
            application = Config.getConfig().getApplication() + "-client";
        }

        if (platform == null) {
            platform = Config.getConfig().getPlatform();
        }

        return new Address(application, platform, ip, request.getRemotePort(), "business");
    }

    public String getLocalIp() {
        return request.getLocalAddr();
    }

    public Integer getLocalProt() {
        return request.getLocalPort();
    }

    public String getBody() {
        String type = request.getContentType();
        if (type != null) {
            // Parameters are dropped before matching, so "application/json;charset=UTF-8" becomes
            // "application/json".
            type = type.split(";")[0];
        }
        String contenttype = Config.getConfig().getPluginConfigMap().get("plugin.servlet").getContentType();
        // An empty setting means body capture is off, and the result is an empty string rather
        // than null.
        if (StringUtil.isEmpty(contenttype)) {
            return "";
        }
        // The match is a substring test against the configured string. When the type is null this
        // check is skipped and the request is cast directly; the filter wraps every HTTP request
        // whose type is null.
        if (type != null && (!contenttype.contains(type) || !(request instanceof BodyReaderHttpServletRequestWrapper))) {
            return null;
        }
        return ((BodyReaderHttpServletRequestWrapper)request).getBody(request);
    }

    private String getCompleteURL() {
        if (request.getQueryString() == null) {
            return request.getRequestURL().toString();
        }
        return request.getRequestURL().toString() + "?" + request.getQueryString();
    }
}
