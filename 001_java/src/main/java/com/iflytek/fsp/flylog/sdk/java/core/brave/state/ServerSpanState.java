package com.iflytek.fsp.flylog.sdk.java.core.brave.state;

import com.iflytek.fsp.flylog.sdk.java.core.brave.ServerSpan;

/**
 * Implementations fall back to ServerSpan.EMPTY, never null, after the span is cleared.
 */
public interface ServerSpanState extends CommonSpanState {
    /**
     * Returns the current server span.
     * @return Returned span must not be null, however it can be the {@link ServerSpan#EMPTY} type.
     */
    ServerSpan getCurrentServerSpan();

    /**
     * Sets the current server Span.
     * @param span Parameter can be null.
     */
    void setCurrentServerSpan(ServerSpan span);
}
