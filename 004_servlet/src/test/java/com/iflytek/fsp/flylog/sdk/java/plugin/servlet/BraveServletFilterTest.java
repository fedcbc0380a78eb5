/*
 * Runs an embedded Jetty server with `CoreListener`, `BraveServletFilter` and `EchoServlet`, then
 * sends real HTTP POSTs to it. Each span the filter reports lands in the `spans` queue. `start`
 * loads a map config that turns on JSON bodies and `DropInterceptor`, and writes a properties file
 * whose path the listener receives as a context init parameter. `stop` shuts the server down and
 * clears that path so later loads do not read it. Tests check span ids, addresses, parameters,
 * status, errors, interception, and that request bodies still reach the servlet intact.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.SpanInterceptor;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.config.MapConfigLoader;
import com.iflytek.fsp.flylog.sdk.java.logger.config.PropertiesConfigLoader;
import com.iflytek.fsp.flylog.sdk.java.logger.listener.CoreListener;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.DispatcherType;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BraveServletFilterTest {

    /** Drops the spans of /drop. */
    public static class DropInterceptor implements SpanInterceptor {
        @Override
        public boolean intercept(SpanModel span) {
            // Returns false only for `/drop`; the test expects that span never to be reported.
            // Every other span is kept.
            return !"/drop".equals(span.getName());
        }
    }

    /**
     * Reads the whole body and answers with it; the status comes from ?status=, /fail throws.
     * /reader reads it as text, /upload from the container's own request, as its part parsing does.
     */
    public static class EchoServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
            // Throws before writing anything, so the container answers 500 and the filter can
            // record the error.
            if (req.getRequestURI().equals("/fail")) {
                throw new IllegalStateException("boom");
            }
            if (req.getRequestURI().equals("/reader")) {
                // Reads the body as text, which is decoded by the request charset. A body sent as
                // ISO-8859-1 `thé` comes back as `thé` once written in UTF-8.
                resp.getOutputStream().write(req.getReader().readLine().getBytes(StandardCharsets.UTF_8));
                return;
            }
            ServletRequest container = req;
            // For `/upload`, unwraps every wrapper down to Jetty's own request. This checks that
            // the raw container stream still holds the whole body after the filter has looked at
            // it.
            while (req.getRequestURI().equals("/upload") && container instanceof ServletRequestWrapper) {
                container = ((ServletRequestWrapper) container).getRequest();
            }
            // Reads the stream to its end with the helper, so the reply is the exact body the
            // servlet saw.
            byte[] body = BodyReaderHttpServletRequestWrapper.toByteArray(container.getInputStream());
            // The `status` query parameter sets the response status: `?status=201` gives 201.
            if (req.getParameter("status") != null) {
                resp.setStatus(Integer.parseInt(req.getParameter("status")));
            }
            resp.getOutputStream().write(body);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BlockingQueue<SpanModel> spans = new LinkedBlockingQueue<>();
    private Server server;
    private int port;

    @Before
    public void start() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "shop");
        // Puts JSON bodies into the span's parameters and registers the interceptor by class name.
        map.put("plugin.servlet.content_type", "application/json");
        map.put("plugin.servlet.interceptor", DropInterceptor.class.getName());
        MapConfigLoader.load(map);
        // The listener is expected to read this file through the `flylog_file_path` init
        // parameter. `coreListenerHandsTheFilePathToTheLoader` then expects `platform` to be
        // `from-listener`.
        File file = tmp.newFile("flylog.properties");
        Files.write(file.toPath(), "platform=from-listener\n".getBytes(StandardCharsets.UTF_8));

        server = new Server();
        // No port is set, so Jetty picks a free one; it is read back after start.
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setInitParameter("flylog_file_path", file.getPath());
        context.addEventListener(new CoreListener());
        Brave brave = new Brave.Builder().reporter(spans::add).build();
        // The filter covers only `REQUEST` dispatches on every path, ahead of the servlet.
        context.addFilter(new FilterHolder(new BraveServletFilter(brave)), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new EchoServlet()), "/*");
        server.setHandler(context);
        server.start();
        port = connector.getLocalPort();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // The path the listener handed over points into a temporary folder that is deleted.
        // Clearing it keeps later loads from trying to read that path.
        PropertiesConfigLoader.setPathFromListener(null);
    }

    /**
     * POSTs the body with the given headers and returns the status and reply body joined by a
     * space, for example `201 {"id":1}`.
     */
    private String call(String path, String contentType, String body, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            // Encodes the body in the content type's charset. For `text/plain;
            // charset=ISO-8859-1`, the text after `charset=` is `ISO-8859-1`; with no charset,
            // UTF-8 is used.
            int charset = contentType.indexOf("charset=");
            out.write(body.getBytes(charset < 0 ? "UTF-8" : contentType.substring(charset + 8)));
        }
        // For statuses of 400 and above, `HttpURLConnection` throws from `getInputStream`, so the
        // reply is read from the error stream instead.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return connection.getResponseCode() + " " + new String(BodyReaderHttpServletRequestWrapper.toByteArray(in), StandardCharsets.UTF_8);
    }

    private SpanModel span() throws InterruptedException {
        // Waits up to 5 seconds and returns null if no span arrives.
        return spans.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void tracedJsonRequestJoinsTheCallersTrace() throws Exception {
        Map<String, String> headers = new HashMap<>();
        // The B3 headers are expected to give the span the caller's trace and span ids. The `cs`
        // headers become the span's caller address and application.
        headers.put("X-B3-TraceId", "t1");
        headers.put("X-B3-SpanId", "s1");
        headers.put("X-B3-cs-ip", "127.0.0.9");
        headers.put("X-B3-cs-application", "web");
        assertEquals("201 {\"id\":1}", call("/orders?status=201", "application/json; charset=UTF-8", "{\"id\":1}", headers));

        SpanModel span = span();
        assertEquals("t1", span.getTraceId());
        assertEquals("s1", span.getSpanId());
        assertEquals("/orders", span.getName());
        assertEquals("http://127.0.0.1:" + port + "/orders?status=201", span.getUrl());
        assertEquals(Integer.valueOf(port), span.getSr().getPort());
        assertEquals("127.0.0.1", span.getSr().getIpv4());
        assertEquals("127.0.0.9", span.getCa().getIpv4());
        assertEquals("web", span.getCa().getApplication());
        assertEquals("{\"id\":1}", span.getParam());
        assertEquals("201", span.getResultStatus());
        // The call is expected to take at least 1 as a duration, so a zero duration would fail.
        assertTrue(span.getDuration() >= 1);
    }

    @Test
    public void untracedFormPostStartsATraceWithItsParameters() throws Exception {
        assertEquals("202 ", call("/form?status=202", "application/x-www-form-urlencoded", "name=tea", new HashMap<String, String>()));

        SpanModel span = span();
        // With no incoming headers, a new root trace is expected: span id equals trace id and
        // there is no parent.
        assertEquals(span.getSpanId(), span.getTraceId());
        assertNull(span.getParentId());
        // The form field and the query parameter are expected to be merged into one JSON object of
        // parameters.
        assertEquals("{\"name\":\"tea\",\"status\":\"202\"}", span.getParam());
        assertEquals("202", span.getResultStatus());
        assertEquals("127.0.0.1", span.getCa().getIpv4());
    }

    @Test
    public void bodiesReachTheApplicationWhole() throws Exception {
        // A Latin-1 body must round-trip through the reader.
        assertEquals("200 thé", call("/reader", "text/plain; charset=ISO-8859-1", "thé", new HashMap<String, String>()));
        String upload = "--b\r\nContent-Disposition: form-data; name=\"menu\"; filename=\"menu.txt\"\r\n\r\ntea\r\n--b--\r\n";
        // A multipart body must reach the container's own stream byte for byte.
        assertEquals("200 " + upload, call("/upload", "multipart/form-data; boundary=b", upload, new HashMap<String, String>()));
    }

    @Test
    public void failingServletGives500WithItsStack() throws Exception {
        assertTrue(call("/fail", "text/plain", "x", new HashMap<String, String>()).startsWith("500 "));

        SpanModel span = span();
        assertEquals("500", span.getResultStatus());
        assertEquals("boom", span.getError());
        // The servlet's exception message and stack are expected on the span, along with status
        // 500.
        assertTrue(span.getErrorStack().contains("IllegalStateException: boom"));
    }

    @Test
    public void interceptorDropsTheSpan() throws Exception {
        // `/drop` is sent first, so the first span polled being `/kept` shows that the `/drop`
        // span was never queued.
        call("/drop", "text/plain", "x", new HashMap<String, String>());
        call("/kept", "text/plain", "x", new HashMap<String, String>());
        assertEquals("/kept", span().getName());
    }

    @Test
    public void coreListenerHandsTheFilePathToTheLoader() {
        // No map or JVM path is set here, so the platform can only come from the file path the
        // listener handed to the loader.
        PropertiesConfigLoader.load();
        assertEquals("from-listener", Config.getConfig().getPlatform());
    }
}
