/*
 * Exercises server, client and local tracing end to end through a Brave whose reporter appends
 * finished spans to a list. Before each test, config loads platform "p", application "orders" and
 * NameInterceptor for the http client and brave local plugins. The anonymous server and client
 * requests supply fixed headers, addresses, bodies and URLs. Each test drives begin and end calls
 * in request order, then checks the reported spans, the outgoing B3 headers and that the thread
 * bindings are cleared.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpClientRequest;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpClientRequestAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpClientResponseAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpClientResponseExceptionAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpServerRequest;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpServerRequestAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpServerResponseAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.SpanInterceptor;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.config.MapConfigLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class TracingTest {

    /** Keeps every span whose name is not "drop". */
    public static class NameInterceptor implements SpanInterceptor {
        @Override
        public boolean intercept(SpanModel span) {
            // Returning false tells the tracer not to report, so only spans named "drop" are
            // suppressed.
            return !"drop".equals(span.getName());
        }
    }

    private final List<SpanModel> spans = new ArrayList<>();
    /**
     * Spans are appended in the order they finish, so inner client and local spans sit before the
     * server span that encloses them. JUnit makes a new instance per test, so the list starts
     * empty each time.
     */
    private final Brave brave = new Brave.Builder().reporter(spans::add).build();

    @Before
    public void config() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "p");
        map.put("application", "orders");
        // Each key is a plugin name plus ".interceptor". "plugin.http.client" matches the name the
        // tests pass to clientResponseTracer().endTrace.
        map.put("plugin.http.client.interceptor", NameInterceptor.class.getName());
        map.put("plugin.brave.local.interceptor", NameInterceptor.class.getName());
        MapConfigLoader.load(map);
    }

    private static HttpServerRequest serverRequest(final Map<String, String> headers) {
        return new HttpServerRequest() {
            public String getHttpHeaderValue(String key) { return headers.get(key); }
            // This caller address is what the first test reads back from the server span's ca.
            public Address getClientAddress() { return new Address("caller", "p", "127.0.0.2", 5000, "business"); }
            public String getLocalIp() { return "127.0.0.1"; }
            // The returned 8080 becomes the port of the server span's sr point.
            public Integer getLocalProt() { return 8080; }
            // The body becomes the server span's param, and getURL its url.
            public String getBody() { return "{\"id\":1}"; }
            public String getRequestPath() { return "/orders"; }
            public String getURL() { return "http://127.0.0.1:8080/orders?id=1"; }
            public Collection<String> getParameters() { return Collections.emptyList(); }
            public String getParameter(String name) { return null; }
        };
    }

    private static HttpClientRequest clientRequest(final String name, final Map<String, String> sent) {
        return new HttpClientRequest() {
            public void addHeader(String headerName, String headerValue) { sent.put(headerName, headerValue); }
            // The map is stored as the client span's param in JSON form, asserted as {"q":"x"}.
            public Object getParam() { return Collections.singletonMap("q", "x"); }
            public String getComponentName() { return "stock"; }
            // The request path becomes the client span's name, so passing "drop" makes
            // NameInterceptor suppress the span.
            public String getRequestPath() { return name; }
            // Port 9090 from this URL is asserted as the port of the client span's sa.
            public String getURL() { return "http://127.0.0.1:9090/stock"; }
            public Collection<String> getParameters() { return Collections.emptyList(); }
            public String getParameter(String parmaterName) { return null; }
        };
    }

    @Test
    public void serverSpanJoinsCallerAndClientSpanIsItsChild() {
        Map<String, String> headers = new HashMap<>();
        // Incoming B3 ids are adopted: the server span keeps trace t1 and span s1, and the client
        // span opened below becomes its child with parentId s1.
        headers.put("X-B3-TraceId", "t1");
        headers.put("X-B3-SpanId", "s1");
        brave.serverRequestTracer().beginTrace(new HttpServerRequestAdapter(serverRequest(headers)));
        Map<String, String> sent = new HashMap<>();
        // The configured endpoint is passed here; the other tests pass null instead.
        brave.clientRequestTracer().beginTrace(new HttpClientRequestAdapter(clientRequest("/stock", sent)),
                Config.getConfig().getEndpoint());
        brave.clientResponseTracer().endTrace(new HttpClientResponseAdapter(() -> "200"), "plugin.http.client");
        // The client ends before the server, which is why spans holds [client, server].
        brave.serverResponseTracer().endTrace(new HttpServerResponseAdapter(() -> "404"), "plugin.servlet");

        assertEquals(2, spans.size());
        SpanModel client = spans.get(0);
        SpanModel server = spans.get(1);
        assertEquals("t1", server.getTraceId());
        assertEquals("s1", server.getSpanId());
        assertEquals("/orders", server.getName());
        assertEquals(Integer.valueOf(8080), server.getSr().getPort());
        assertNotNull(server.getSs());
        assertTrue(server.getDuration() >= 1);
        assertEquals("404", server.getResultStatus());
        assertEquals("{\"id\":1}", server.getParam());
        assertEquals("http://127.0.0.1:8080/orders?id=1", server.getUrl());
        assertEquals("127.0.0.2", server.getCa().getIpv4());

        assertEquals("t1", client.getTraceId());
        assertEquals("s1", client.getParentId());
        // The outgoing headers carry the client span's own id, the shared trace id and the
        // configured application name "orders".
        assertEquals(client.getSpanId(), sent.get("X-B3-SpanId"));
        assertEquals("t1", sent.get("X-B3-TraceId"));
        assertEquals("orders", sent.get("X-B3-cs-application"));
        assertNotNull(client.getCs());
        assertNotNull(client.getCr());
        assertEquals("http", client.getType());
        assertEquals(Integer.valueOf(9090), client.getSa().getPort());
        assertEquals("200", client.getResultStatus());
        assertEquals("{\"q\":\"x\"}", client.getParam());
        // Both bindings are empty after the exchange, so the next request on this thread starts
        // with no current spans.
        assertNull(brave.clientSpanThreadBinder().getCurrentClientSpan());
        assertNull(brave.serverSpanThreadBinder().get());
    }

    @Test
    public void untracedRequestStartsATraceAndAClientErrorIsRecorded() {
        // No B3 headers are present, so the server span becomes a root: its trace id equals its
        // span id and its parent is null.
        brave.serverRequestTracer().beginTrace(new HttpServerRequestAdapter(serverRequest(new HashMap<String, String>())));
        brave.clientRequestTracer().beginTrace(new HttpClientRequestAdapter(clientRequest("/stock", new HashMap<String, String>())), null);
        // The exception adapter gives status "500", copies the message to error and stores the
        // full stack text in errorStack.
        brave.clientResponseTracer().endTrace(new HttpClientResponseExceptionAdapter(new IllegalStateException("refused")), "plugin.http.client");
        brave.serverResponseTracer().endTrace(new HttpServerResponseAdapter(() -> "200"), "plugin.servlet");

        SpanModel client = spans.get(0);
        SpanModel server = spans.get(1);
        assertEquals(server.getSpanId(), server.getTraceId());
        assertNull(server.getParentId());
        assertEquals(server.getSpanId(), client.getParentId());
        assertEquals("500", client.getResultStatus());
        assertEquals("refused", client.getError());
        assertTrue(client.getErrorStack().contains("IllegalStateException: refused"));
    }

    @Test
    public void localSpanIsAChildOfTheServerSpan() {
        brave.serverRequestTracer().beginTrace(new HttpServerRequestAdapter(serverRequest(new HashMap<String, String>())));
        // The local span opens while the server span is bound, so it becomes the server span's
        // child and is reported first.
        brave.localTracer().startNewSpan("calculator", "sum");
        brave.localTracer().finishSpan();
        brave.serverResponseTracer().endTrace(new HttpServerResponseAdapter(() -> "200"), "plugin.servlet");

        SpanModel local = spans.get(0);
        assertEquals("local", local.getType());
        assertEquals("calculator", local.getLc());
        assertEquals("sum", local.getName());
        assertTrue(local.getDuration() >= 1);
        assertEquals(spans.get(1).getSpanId(), local.getParentId());
        assertNull(brave.localSpanThreadBinder().get());
    }

    @Test
    public void interceptorDropsOrKeepsTheSpan() {
        // No server span is bound, so both spans are created without a parent, and both are named
        // "drop", so neither is reported.
        brave.localTracer().startNewSpan("c", "drop");
        brave.localTracer().finishSpan();
        brave.clientRequestTracer().beginTrace(new HttpClientRequestAdapter(clientRequest("drop", new HashMap<String, String>())), null);
        brave.clientResponseTracer().endTrace(new HttpClientResponseAdapter(() -> "200"), "plugin.http.client");
        assertTrue(spans.isEmpty());
        // The client binding is released even though the interceptor dropped the span.
        assertNull(brave.clientSpanThreadBinder().get());

        brave.clientRequestTracer().beginTrace(new HttpClientRequestAdapter(clientRequest("keep", new HashMap<String, String>())), null);
        brave.clientResponseTracer().endTrace(new HttpClientResponseAdapter(() -> "200"), "plugin.http.client");
        // A span with any other name passes NameInterceptor and is reported.
        assertEquals("keep", spans.get(0).getName());
    }
}
