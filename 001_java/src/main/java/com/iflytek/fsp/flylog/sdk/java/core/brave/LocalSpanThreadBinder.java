package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.state.LocalSpanState;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;

/**
 * Binds the current local span to the given {@link LocalSpanState}.
 */
public final class LocalSpanThreadBinder extends CurrentSpan {

    /**
     * Never null; the constructor rejects a null state.
     */
    private final LocalSpanState state;

    public LocalSpanThreadBinder(LocalSpanState state) {
        this.state = Utils.checkNotNull(state, "state");
    }

    /**
     * @return the local span we are tracing. This can be null if we are not tracing.
     */
    public SpanModel getCurrentLocalSpan() {
        return this.state.getCurrentLocalSpan();
    }

    /**
     * Sets the current local span.
     */
    public void setCurrentSpan(SpanModel newSpan) {
        this.state.setCurrentLocalSpan(newSpan);
    }

    /**
     * AbstractTracer methods called through this binder act on the current local span; null means
     * no local span is in progress.
     */
    @Override
    public SpanModel get() {
        return getCurrentLocalSpan();
    }
}
