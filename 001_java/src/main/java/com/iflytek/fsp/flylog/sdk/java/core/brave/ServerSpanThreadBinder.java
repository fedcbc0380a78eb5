/*
 * Exposes the current server span by delegating every read and write to the ServerSpanState given
 * at construction, and adapts it to CurrentSpan by unwrapping the held SpanModel.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.state.ServerSpanState;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;

/**
 * 通过ServerSpanState管理当前的ServerSpan
 */
public class ServerSpanThreadBinder extends CurrentSpan {
    private final ServerSpanState state;

    public ServerSpanThreadBinder(ServerSpanState state) {
        this.state = Utils.checkNotNull(state, "state");
    }

    public ServerSpan getCurrentServerSpan() {
        return state.getCurrentServerSpan();
    }

    public void setCurrentSpan(ServerSpan span) {
        state.setCurrentServerSpan(span);
    }

    @Override
    public SpanModel get() {
        // Returns null when the state holds no ServerSpan, and EMPTY also yields null because its
        // span is null.
        ServerSpan result = getCurrentServerSpan();
        return result != null ? result.getSpan() : null;
    }

}
