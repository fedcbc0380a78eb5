/*
 * Keeps the current server, client and local spans in InheritableThreadLocals held per instance.
 * Threads started after a value is set begin with the parent's value. The server slot defaults to
 * ServerSpan.EMPTY, the client slot to null and the local slot to an empty stack, and setting a
 * server or client span also copies its trace id into TraceIdUtils.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.state;

import com.iflytek.fsp.flylog.sdk.java.core.brave.ServerSpan;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.TraceIdUtils;

import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public final class InheritableServerClientAndLocalSpanState implements ServerClientAndLocalSpanState {

    private final InheritableThreadLocal<ServerSpan> currentServerSpan;
    private final InheritableThreadLocal<SpanModel> currentClientSpan;
    private final InheritableThreadLocal<Deque<SpanModel>> currentLocalSpan;

    private final Annotation endpoint;

    public InheritableServerClientAndLocalSpanState(Annotation endpoint) {
        this.currentServerSpan = new InheritableThreadLocal<ServerSpan>() {
            @Override
            protected ServerSpan initialValue() {
                return ServerSpan.EMPTY;
            }
        };
        this.currentClientSpan = new InheritableThreadLocal<SpanModel>();
        // A child thread inherits the same Deque object rather than a copy, so parent and child
        // push and pop on one shared stack. LinkedBlockingDeque tolerates that concurrent use.
        this.currentLocalSpan = new InheritableThreadLocal<Deque<SpanModel>>() {
            @Override
            protected Deque<SpanModel> initialValue() {
                return new LinkedBlockingDeque<SpanModel>();
            }
        };
        this.endpoint = Utils.checkNotNull(endpoint, "Endpoint must be specified.");
    }

    @Override
    public ServerSpan getCurrentServerSpan() {
        return this.currentServerSpan.get();
    }

    @Override
    public void setCurrentServerSpan(ServerSpan span) {
        if (span == null) {
            // Removing the value instead of storing null makes the next get fall back to
            // ServerSpan.EMPTY.
            this.currentServerSpan.remove();
        } else {
            if(span.getSpan() != null)
                TraceIdUtils.setTraceId(span.getSpan().getTraceId());
            this.currentServerSpan.set(span);
        }
    }

    public Annotation endpoint() {
        return this.endpoint;
    }

    @Override
    public SpanModel getCurrentClientSpan() {
        return this.currentClientSpan.get();
    }

    @Override
    public void setCurrentClientSpan(SpanModel span) {
        if(span != null)
            TraceIdUtils.setTraceId(span.getTraceId());
        // Null is stored as is, and the trace id kept by TraceIdUtils is left unchanged.
        this.currentClientSpan.set(span);
    }

    @Override
    public SpanModel getCurrentLocalSpan() {
        return this.currentLocalSpan.get().peekFirst();
    }


    @Override
    public void setCurrentLocalSpan(SpanModel span) {
        Deque<SpanModel> deque = currentLocalSpan.get();
        if (span == null) {
            // The local slot works as a stack. Pushing A then B makes B current, and setting null
            // pops B so A is current again. Popping an empty stack does nothing.
            deque.pollFirst();
        } else {
            deque.addFirst(span);
        }
    }

    @Override
    public String toString() {
        // Prints the ThreadLocal holders themselves, not the spans they hold for this thread.
        return "InheritableServerClientAndLocalSpanState{" +
                "endpoint=" + endpoint +
                ", currentLocalSpan=" + currentLocalSpan +
                ", currentClientSpan=" + currentClientSpan +
                ", currentServerSpan=" + currentServerSpan +
                '}';
    }
}
