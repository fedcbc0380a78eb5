package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.state.ClientSpanState;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;

/**
 * Binds the current client span to the given {@link ClientSpanState}.
 */
public final class ClientSpanThreadBinder extends CurrentSpan {

    /**
     * Never null; the constructor rejects a null state.
     */
    private final ClientSpanState state;

    public ClientSpanThreadBinder(ClientSpanState state) {
        this.state = Utils.checkNotNull(state, "state");
    }

    /**
     * @return the ClientSpan we are tracing as seen by this client. This can be null if we are not
     * tracing.
     */
    public SpanModel getCurrentClientSpan() {
        return this.state.getCurrentClientSpan();
    }

    /**
     * Sets the current span that is started and has the client role.
     */
    public void setCurrentSpan(SpanModel newSpan) {
        this.state.setCurrentClientSpan(newSpan);
    }

    /**
     * AbstractTracer methods called through this binder act on the current client span; null means
     * no client span is active.
     */
    @Override
    public SpanModel get() {
        return getCurrentClientSpan();
    }
}
