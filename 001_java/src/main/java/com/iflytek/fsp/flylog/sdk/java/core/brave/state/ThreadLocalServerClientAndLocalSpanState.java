/*
 * Keeps the current server, client and local spans in static ThreadLocals, so every instance reads
 * and writes the same per-thread slots and new threads start from defaults. The server slot
 * defaults to ServerSpan.EMPTY, the client slot to null and the local slot to an empty span stack.
 * Setting a server or client span also records its trace id with TraceIdUtils.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.state;

import com.iflytek.fsp.flylog.sdk.java.core.brave.ServerSpan;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.TraceIdUtils;

import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class ThreadLocalServerClientAndLocalSpanState implements ServerClientAndLocalSpanState {

    // 服务端 threadlocal 服务端请求span
    private static final ThreadLocal<ServerSpan> currentServerSpan = new ThreadLocal<ServerSpan>() {
        @Override
        protected ServerSpan initialValue() {
            return ServerSpan.EMPTY;
        }
    };

    // 客户端 threadlocal 客户端请求span
    private static final ThreadLocal<SpanModel> currentClientSpan = new ThreadLocal<>();

    // 本地 threadlocal [当前span，父span]
    private static final ThreadLocal<Deque<SpanModel>> currentLocalSpan = new ThreadLocal<Deque<SpanModel>>() {
        @Override
        protected Deque<SpanModel> initialValue() {
            return new LinkedBlockingDeque<SpanModel>();
        }
    };

    /**
     * Removes all three values for the calling thread. Afterwards the server slot reads
     * ServerSpan.EMPTY, the client slot reads null, and the local stack is new and empty.
     */
    public static void clear() {
        currentServerSpan.remove();
        currentClientSpan.remove();
        currentLocalSpan.remove();
    }

    @Override
    public ServerSpan getCurrentServerSpan() {
        return currentServerSpan.get();
    }

    @Override
    public void setCurrentServerSpan(ServerSpan span) {
        if (span == null) {
            // Uses remove() rather than set(null), so the default EMPTY span comes back on the
            // next get.
            currentServerSpan.remove();
        } else {
            if (span.getSpan() != null)
                TraceIdUtils.setTraceId(span.getSpan().getTraceId());
            currentServerSpan.set(span);
        }
    }

    @Override
    public SpanModel getCurrentClientSpan() {
        return currentClientSpan.get();
    }

    @Override
    public void setCurrentClientSpan(SpanModel span) {
        if (span != null)
            TraceIdUtils.setTraceId(span.getTraceId());
        currentClientSpan.set(span);
    }

    @Override
    public SpanModel getCurrentLocalSpan() {
        return currentLocalSpan.get().peekFirst();
    }


    @Override
    public void setCurrentLocalSpan(SpanModel span) {
        Deque<SpanModel> deque = currentLocalSpan.get();
        if (span == null) {
            // Null pops the innermost local span and does nothing on an empty stack; any other
            // span is pushed and becomes current.
            deque.pollFirst();
        } else {
            deque.addFirst(span);
        }
    }
}
