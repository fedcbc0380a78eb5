/*
 * Servlet filter that records a server-side trace around each request. It begins the trace from
 * the request before calling the chain, and ends it afterwards with either the response status or
 * the exception that escaped. Requests that are not form or multipart, including those with no
 * content type, are first wrapped in BodyReaderHttpServletRequestWrapper so the tracer and
 * downstream code can both read the body. A request attribute marks a request as already traced;
 * on a later pass through this filter for the same request, only the chain runs.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.servlet;

import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpResponse;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpServerRequestAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.HttpServerResponseAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ServerRequestTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ServerResponseTracer;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BraveServletFilter implements Filter {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    private final ServerRequestTracer requestTracer;

    private final ServerResponseTracer responseTracer;

    /**
     * This stays null until init is called. While it is null, the marker attribute is named after
     * the class instead of the filter.
     */
    private FilterConfig filterConfig;

    /**
     * Starts a trace with {@link ServerRequestTracer} on servlet requests and ends it with {@link ServerResponseTracer} on finish.
     */
    @Autowired
    public BraveServletFilter(Brave brave) {
        requestTracer = brave.serverRequestTracer();
        responseTracer = brave.serverResponseTracer();
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        ServletRequest requestToUse = request;

        String alreadyFilteredAttributeName = getAlreadyFilteredAttributeName();
        boolean hasAlreadyFilteredAttribute = request.getAttribute(alreadyFilteredAttributeName) != null;

        boolean sendAlready = false;

        String type = requestToUse.getContentType();
        // form and multipart bodies are left to the container, which parses them from its own stream
        if (type == null || !type.contains("application/x-www-form-urlencoded") && !type.contains("multipart/")) {
            if (requestToUse instanceof HttpServletRequest) {
                // Wrapping reads the whole body immediately. It also happens on already-marked
                // passes, because it runs before the marker check.
                requestToUse = new BodyReaderHttpServletRequestWrapper((HttpServletRequest)requestToUse);
            }
        }

        if (hasAlreadyFilteredAttribute) {
            // Proceed without invoking this filter...
            chain.doFilter(requestToUse, response);
        } else {
            // The marker is set on the original request before the chain runs, so any nested pass
            // of the same request skips tracing.
            request.setAttribute(alreadyFilteredAttributeName, Boolean.TRUE);
            // The response must be an HttpServletResponse. Its status is read from this wrapper in
            // the finally block, after the chain returns.
            final StatusExposingServletResponse statusExposingServletResponse = new StatusExposingServletResponse((HttpServletResponse)response);

            // The request must be an HttpServletRequest here, because it is cast without a check.
            requestTracer.beginTrace(new HttpServerRequestAdapter(new ServletHttpServerRequest((HttpServletRequest)requestToUse)));
            try {
                chain.doFilter(requestToUse, statusExposingServletResponse);
            } catch (IOException e) {
                // Each exception path ends the trace as a 500 error and sets sendAlready, so the
                // finally block does not end the same trace a second time; the exception is then
                // rethrown unchanged.
                responseTracer.endTrace(new ServerResponseExceptionAdapter(e), "plugin.servlet");
                sendAlready = true;
                throw e;
            } catch (ServletException e) {
                responseTracer.endTrace(new ServerResponseExceptionAdapter(e), "plugin.servlet");
                sendAlready = true;
                throw e;
            } catch (RuntimeException e) {
                responseTracer.endTrace(new ServerResponseExceptionAdapter(e), "plugin.servlet");
                sendAlready = true;
                throw e;
            } finally {
                if (!sendAlready) {
                    // On normal completion, the status is read only when the tracer asks for it,
                    // through this anonymous HttpResponse.
                    responseTracer.endTrace(new HttpServerResponseAdapter(new HttpResponse() {
                        public String getHttpStatusCode() {
                            return String.valueOf(statusExposingServletResponse.getStatus());
                        }
                    }), "plugin.servlet");
                }
            }
        }

    }

    /**
     * Nothing is held that needs releasing.
     */
    public void destroy() {
    }

    /**
     * Returns the name of the request attribute that marks this filter as already applied.
     */
    private String getAlreadyFilteredAttributeName() {
        // With a configured filter name of "braveFilter", the attribute becomes
        // "braveFilter.FILTERED". Without a config, the fully qualified class name is used as the
        // prefix.
        String name = getFilterName();
        if (name == null) {
            name = getClass().getName();
        }
        return name + ".FILTERED";
    }

    private final String getFilterName() {
        return (this.filterConfig != null ? this.filterConfig.getFilterName() : null);
    }

}
