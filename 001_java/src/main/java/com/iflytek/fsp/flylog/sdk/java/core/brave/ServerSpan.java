/*
 * Wraps a single SpanModel so the server-side span can be held and compared as a value. Both
 * create and the package-level constructor just store the span, and EMPTY is the shared instance
 * whose span is null.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

/**
 * ServerSpan包装Span对象。
 */
public final class ServerSpan {
    public static final ServerSpan EMPTY = new ServerSpan(null);

    //实际的span
    private final SpanModel span;


    ServerSpan(SpanModel span) {
        this.span = span;

    }

    public SpanModel getSpan() {
        return span;
    }

    public static ServerSpan create(SpanModel span) {
        return new ServerSpan(span);
    }

    @Override
    public String toString() {
        return "ServerSpan{"
                + "getSpan=" + span
                + ", "
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ServerSpan) {
            ServerSpan that = (ServerSpan) o;
            return (this.span == null ? that.getSpan() == null : this.span.equals(that.getSpan()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Starting from 1 * 1000003, a null span leaves the hash at 1000003, so EMPTY and any
        // other null-span wrapper hash alike, matching equals.
        h ^= (span == null) ? 0 : this.span.hashCode();
        return h;
    }

}
