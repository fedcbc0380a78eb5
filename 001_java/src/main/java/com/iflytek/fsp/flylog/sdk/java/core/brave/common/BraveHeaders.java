package com.iflytek.fsp.flylog.sdk.java.core.brave.common;

/**
 * Header names used to propagate the trace context between client and server.
 * */
public enum BraveHeaders {
    /**
     * Trace id of request
     */
    TraceId("X-B3-TraceId"),

    /**
     * Id of a span for a given trace id
     */
    SpanId("X-B3-SpanId"),

    /**
     * Parent span id
     */
    ParentSpanId("X-B3-ParentSpanId"),

    /**
     * Ip of client requester
     */
    ClientSend_Ip("X-B3-cs-ip"),

    /**
     * application of client requester
     */
    ClientSend_Application("X-B3-cs-application"),

    /**
     * platform of client requester
     */
    ClientSend_Platform("X-B3-cs-platform");

    /**
     * Constructs a Brave header with the given name.
     * @param name the name of the header
     */
    private BraveHeaders(String name) {
        this.name = name;
    }

    private final String name;

    /**
     * Gets the name of this header.
     * @return the name of this header
     */
    public String getName() {
        // This is the wire header name, which differs from the enum constant name, so header
        // lookups must use getName() and not name().
        return name;
    }

}
