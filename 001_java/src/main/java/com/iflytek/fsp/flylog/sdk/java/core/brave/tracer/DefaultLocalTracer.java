/*
 * Manages in-process spans bound to the current thread. startNewSpan picks the current local span,
 * or else the current server span, as parent, builds a child through the SpanFactory, records its
 * name, component, LOCAL type and start time, and binds it. finishSpan lets the interceptor
 * registered for ConfigKeys.PLUGIN_BRAVE_LOCAL decide whether the finish is recorded, then unbinds
 * the span in every case. Instances come only from the nested Builder, which hands over its four
 * collaborators.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.tracer;

import com.iflytek.fsp.flylog.sdk.java.core.brave.LocalSpanThreadBinder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.Recorder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.ServerSpanThreadBinder;
import com.iflytek.fsp.flylog.sdk.java.core.brave.SpanFactory;
import com.iflytek.fsp.flylog.sdk.java.core.brave.common.SpanType;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.PluginInterceptor;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.SpanInterceptor;
import com.iflytek.fsp.flylog.sdk.java.logger.config.ConfigKeys;

public class DefaultLocalTracer extends LocalTracer {

    private final SpanFactory spanFactory;
    private final Recorder recorder;
    private final ServerSpanThreadBinder currentServerSpan;
    private final LocalSpanThreadBinder currentSpan;

    /**
     * Builder values are copied without null checks, so a collaborator left unset shows up as a
     * NullPointerException on first use.
     */
    private DefaultLocalTracer(Builder builder) {
        this.spanFactory = builder.spanFactory;
        this.recorder = builder.recorder;
        this.currentServerSpan = builder.currentServerSpan;
        this.currentSpan = builder.currentSpan;
    }

    @Override
    public LocalSpanThreadBinder currentSpan() {
        return currentSpan;
    }

    @Override
    public Recorder recorder() {
        return recorder;
    }

    @Override
    public SpanModel startNewSpan(String component, String operation) {
        // Same parent rule as the client tracer: a local span first, then the server span. In the
        // test the local span's parentId equals the server span's spanId.
        SpanModel parent = currentSpan.get();
        if (parent == null) {
            parent = currentServerSpan.get();
        }
        SpanModel span = spanFactory.nextSpan(parent);
        recorder.name(span, operation);
        recorder.localComponent(span, component);
        recorder.type(span, SpanType.LOCAL);
        // The start time comes from the recorder's microsecond clock, and finishSpan reads the
        // same clock for the end point.
        recorder.start(span, recorder.currentTimeMicroseconds());
        currentSpan.setCurrentSpan(span);
        return span;
    }

    @Override
    public void finishSpan() {
        SpanModel span = currentSpan.get();
        // With no bound span there is nothing to finish, so calling finishSpan twice or without
        // startNewSpan does nothing.
        if (span == null) {
            return;
        }
        SpanInterceptor spanInterceptor = PluginInterceptor.getInterceptor(ConfigKeys.PLUGIN_BRAVE_LOCAL);
        // With no interceptor configured, the finish is always recorded. Otherwise intercept
        // returning false skips recorder.finish: with NameInterceptor, a span named "drop" gives
        // false and never reaches the reporter.
        if (spanInterceptor == null || spanInterceptor.intercept(span)) {
            recorder.finish(span, recorder.currentTimeMicroseconds());
        }
        // Unbinding happens whether or not the span was recorded, so a dropped span does not stay
        // bound as the parent of later spans.
        currentSpan.setCurrentSpan(null);
    }

    /**
     * Fluent builder: each setter returns this, and build does not check for unset fields.
     */
    public static class Builder {
        private SpanFactory spanFactory;
        private Recorder recorder;
        private ServerSpanThreadBinder currentServerSpan;
        private LocalSpanThreadBinder currentSpan;

        public Builder spanFactory(SpanFactory spanFactory) {
            this.spanFactory = spanFactory;
            return this;
        }

        public Builder recorder(Recorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Builder currentServerSpan(ServerSpanThreadBinder currentServerSpan) {
            this.currentServerSpan = currentServerSpan;
            return this;
        }

        public Builder currentSpan(LocalSpanThreadBinder currentSpan) {
            this.currentSpan = currentSpan;
            return this;
        }

        public DefaultLocalTracer build() {
            return new DefaultLocalTracer(this);
        }
    }
}
