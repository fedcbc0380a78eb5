/*
 * Holds the server span for the request handled on the current thread. setStateCurrentTrace names
 * a span and binds it wrapped by ServerSpan.create. setServerReceived records sr with the local ip
 * and port plus the caller's address. setServerSend records ss and clears the binding only if that
 * end submission succeeds, and clearCurrentSpan drops the binding without recording anything.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.tracer;

import com.iflytek.fsp.flylog.sdk.java.core.brave.Recorder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.ServerSpan;
import com.iflytek.fsp.flylog.sdk.java.core.brave.ServerSpanThreadBinder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.SpanFactory;
import com.iflytek.fsp.flylog.sdk.java.core.brave.common.Constants;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public class DefaultServerTracer extends ServerTracer {

    private final Recorder recorder;
    private final ServerSpanThreadBinder currentSpan;
    private final SpanFactory spanFactory;

    public DefaultServerTracer(Recorder recorder, ServerSpanThreadBinder currentSpan, SpanFactory spanFactory) {
        this.recorder = recorder;
        this.currentSpan = currentSpan;
        this.spanFactory = spanFactory;
    }

    @Override
    public ServerSpanThreadBinder currentSpan() {
        return currentSpan;
    }

    @Override
    public Recorder recorder() {
        return recorder;
    }

    @Override
    public SpanFactory spanFactory() {
        return spanFactory;
    }

    @Override
    public void clearCurrentSpan() {
        currentSpan.setCurrentSpan(null);
    }

    @Override
    public void setStateCurrentTrace(SpanModel span, String spanName) {
        recorder.name(span, spanName);
        // Naming happens before binding, so client and local spans that pick this span as parent
        // see it already named.
        currentSpan.setCurrentSpan(ServerSpan.create(span));
    }

    @Override
    public void setServerReceived(Address clientAddress, String localIp, Integer localPort) {
        // The local ip and port go into the sr point; the first test expects port 8080 on the
        // reported server span's sr.
        submitStartAnnotation(Constants.SERVER_RECV, localIp, localPort);
        submitClientAddress(clientAddress);
    }

    @Override
    public void setServerSend() {
        // On a false result the server span stays bound; on true it is cleared, and the first test
        // asserts the server binder is empty afterwards.
        if (submitEndAnnotation(Constants.SERVER_SEND)) {
            clearCurrentSpan();
        }
    }
}
