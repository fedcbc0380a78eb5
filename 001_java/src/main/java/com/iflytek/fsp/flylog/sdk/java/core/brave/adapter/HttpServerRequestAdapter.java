/*
 * Adapts an incoming HttpServerRequest to ServerRequestAdapter so the server side can join the
 * caller's trace. getClientSpan rebuilds the caller's span from the same trace, span and parent id
 * headers the client adapter writes. The other methods pass request data through, with the type
 * fixed to http.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.adapter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.common.BraveHeaders;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpServerRequestAdapter implements ServerRequestAdapter {

	private final HttpServerRequest serverRequest;

	public HttpServerRequestAdapter(HttpServerRequest serverRequest) {
		super();
		this.serverRequest = serverRequest;
	}

	@Override
	public SpanModel getClientSpan() {

		String parentSpanId = serverRequest.getHttpHeaderValue(BraveHeaders.ParentSpanId.getName());
		String traceId = serverRequest.getHttpHeaderValue(BraveHeaders.TraceId.getName());
		// Header values are used exactly as returned, so a request without tracing headers gives a
		// SpanModel built from whatever those lookups returned.
		String spanId = serverRequest.getHttpHeaderValue(BraveHeaders.SpanId.getName());

		return new SpanModel(traceId, spanId, parentSpanId);

	}

	@Override
	public String getSpanName() {
		return serverRequest.getRequestPath();
	}

	@Override
	public String getParam() {

		// Without a body, each parameter name is mapped to its value and the map is serialized to
		// JSON, with a repeated name keeping its last value. With a body, the raw body is returned
		// and parameters are ignored.
		if (serverRequest.getBody() == null) {
			Map<String, Object> paramMap = new HashMap<String, Object>();

			for (String param : serverRequest.getParameters()) {
				paramMap.put(param, serverRequest.getParameter(param));
			}
			return StringUtil.toJson(paramMap);
		} else {
            return serverRequest.getBody();
		}

	}

	@Override
	public String getURL() {
		return serverRequest.getURL();
	}

	@Override
	public String getType() {
		return "http";
	}

	@Override
	public Address getClientAddress() {
        return serverRequest.getClientAddress();
	}

    @Override
    public String getLocalIp() {
        return serverRequest.getLocalIp();
    }

    @Override
    public Integer getLocalProt() {
        return serverRequest.getLocalProt();
    }
}
