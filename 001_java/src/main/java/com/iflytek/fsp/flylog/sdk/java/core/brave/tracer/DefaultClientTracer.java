/*
 * Opens, annotates and closes client spans held in a ClientSpanThreadBinder. startNewSpan takes
 * its parent from the current local span, or else from the current server span, asks the
 * SpanFactory for a child, names it and binds it. setClientSent and setClientReceived pass the cs
 * and cr points to helpers inherited from AbstractTracer. The binder is cleared only when the end
 * submission reports success.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.tracer;

import com.iflytek.fsp.flylog.sdk.java.core.brave.ClientSpanThreadBinder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.LocalSpanThreadBinder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.Recorder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.ServerSpanThreadBinder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.SpanFactory;
import com.iflytek.fsp.flylog.sdk.java.core.brave.common.Constants;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public class DefaultClientTracer extends ClientTracer {

    private final Recorder recorder;
    private final LocalSpanThreadBinder currentLocalSpan;
    private final ServerSpanThreadBinder currentServerSpan;
    private final ClientSpanThreadBinder currentSpan;
    private final SpanFactory spanFactory;

    public DefaultClientTracer(Recorder recorder, LocalSpanThreadBinder currentLocalSpan,
                               ServerSpanThreadBinder currentServerSpan, ClientSpanThreadBinder currentSpan,
                               SpanFactory spanFactory) {
        this.recorder = recorder;
        this.currentLocalSpan = currentLocalSpan;
        this.currentServerSpan = currentServerSpan;
        this.currentSpan = currentSpan;
        this.spanFactory = spanFactory;
    }

    @Override
    public ClientSpanThreadBinder currentSpan() {
        return currentSpan;
    }

    @Override
    public Recorder recorder() {
        return recorder;
    }

    @Override
    public SpanModel startNewSpan(String requestName) {
        // A bound local span takes precedence, so a call made inside a local operation nests under
        // it. With neither span bound, nextSpan receives null, which is the case in the
        // interceptor test.
        SpanModel parent = currentLocalSpan.get();
        if (parent == null) {
            parent = currentServerSpan.get();
        }
        SpanModel span = spanFactory.nextSpan(parent);
        recorder.name(span, requestName);
        // The new span becomes the thread's current client span, which the later cs and cr
        // submissions act on.
        currentSpan.setCurrentSpan(span);
        return span;
    }

    @Override
    public void setClientSent(Address serverAddress) {
        submitStartAnnotation(Constants.CLIENT_SEND);
        submitServerAddress(serverAddress);
    }

    @Override
    public void setClientReceived() {
        // If submitEndAnnotation returns false the span stays bound. On true the binding is
        // dropped, and the first test asserts that getCurrentClientSpan is null after a completed
        // call.
        if (submitEndAnnotation(Constants.CLIENT_RECV)) {
            currentSpan.setCurrentSpan(null);
        }
    }
}
