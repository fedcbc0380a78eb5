/*
 * Assembles a complete tracing setup: one clock, one recorder and one span factory shared by the
 * server, client and local tracers. Request and response helpers are wrapped around the server and
 * client tracers. All three span binders wrap the single span-state object created in the Builder,
 * so a span set through one binder lives in the same store the others read. The Builder fills in
 * defaults for anything left unset, and the private constructor only wires the chosen parts
 * together.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ClientRequestTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ClientResponseTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ServerRequestTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.interceptor.ServerResponseTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.state.ServerClientAndLocalSpanState;
import com.iflytek.fsp.flylog.sdk.java.core.brave.state.ThreadLocalServerClientAndLocalSpanState;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.ClientTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.DefaultClientTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.DefaultLocalTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.DefaultServerTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.LocalTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.tracer.ServerTracer;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.NoReporter;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.Reporter;

import java.util.logging.Logger;

public class Brave {
    private final Clock clock;
    private final ServerTracer serverTracer;
    private final ClientTracer clientTracer;
    private final LocalTracer localTracer;

    private final ServerRequestTracer serverRequestTracer;
    private final ServerResponseTracer serverResponseTracer;
    private final ClientRequestTracer clientRequestTracer;
    private final ClientResponseTracer clientResponseTracer;

    private final ServerSpanThreadBinder serverSpanThreadBinder;
    private final ClientSpanThreadBinder clientSpanThreadBinder;
    private final LocalSpanThreadBinder localSpanThreadBinder;

    static {
        // Constructing a throwaway SpanModel forces that class to be loaded and initialized when
        // Brave itself is initialized.
        new SpanModel();
    }

    public static class Builder {
        final Logger logger = Logger.getLogger(Brave.class.getName());
        /**
         * Each Builder creates its own state object, so Brave instances built from different
         * Builders do not share it.
         */
        private final ServerClientAndLocalSpanState state =
                new ThreadLocalServerClientAndLocalSpanState();

        private Clock clock;
        private Recorder recorder;
        private SpanFactory spanFactory;
        private Reporter<SpanModel> reporter;

        public Builder reporter(Reporter<SpanModel> reporter) {
            this.reporter = Utils.checkNotNull(reporter, "reporter");
            return this;
        }

        /**
         * Package-private, like recorder, so only code in this package can replace these defaults.
         */
        Builder spanFactory(SpanFactory spanFactory) {
            this.spanFactory = spanFactory;
            return this;
        }

        Builder recorder(Recorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Builder clock(Clock clock) {
            this.clock = Utils.checkNotNull(clock, "clock");
            return this;
        }

        /**
         * Defaults are a DefaultSpanFactory and a DefaultClock. When neither a reporter nor a
         * recorder was given, a DefaultRecorder with a NoReporter is used.
         */
        public Brave build() {
            if (spanFactory == null) {
                spanFactory = new DefaultSpanFactory();
            }
            if (clock == null) {
                clock = new DefaultClock();
            }
            // A reporter takes precedence: when one is set, any recorder passed in is replaced by
            // a DefaultRecorder using the chosen clock and that reporter.
            if (reporter != null) {
                recorder = new DefaultRecorder(clock, reporter);
            } else if (recorder == null) {
                recorder = new DefaultRecorder(clock, new NoReporter());
            }
            return new Brave(this);
        }
    }

    /**
     * Returns the builder's clock, which a recorder passed in directly through recorder() does not
     * necessarily use.
     */
    public Clock clock() {
        return clock;
    }

    public ClientTracer clientTracer() {
        return clientTracer;
    }

    public LocalTracer localTracer() {
        return localTracer;
    }

    public ServerTracer serverTracer() {
        return serverTracer;
    }

    public ClientRequestTracer clientRequestTracer() {
        return clientRequestTracer;
    }

    public ClientResponseTracer clientResponseTracer() {
        return clientResponseTracer;
    }

    public ServerRequestTracer serverRequestTracer() {
        return serverRequestTracer;
    }

    public ServerResponseTracer serverResponseTracer() {
        return serverResponseTracer;
    }

    public ServerSpanThreadBinder serverSpanThreadBinder() {
        return serverSpanThreadBinder;
    }

    public ClientSpanThreadBinder clientSpanThreadBinder() {
        return clientSpanThreadBinder;
    }

    public LocalSpanThreadBinder localSpanThreadBinder() {
        return localSpanThreadBinder;
    }

    private Brave(Builder builder) {
        this.clock = builder.clock;
        // All three binders wrap the same builder state object, so what one sets is visible to
        // tracers reading through another.
        this.serverSpanThreadBinder = new ServerSpanThreadBinder(builder.state);
        this.clientSpanThreadBinder = new ClientSpanThreadBinder(builder.state);
        this.localSpanThreadBinder = new LocalSpanThreadBinder(builder.state);

        this.serverTracer =
                new DefaultServerTracer(builder.recorder, serverSpanThreadBinder, builder.spanFactory);
        // The client tracer receives the local, server and client binders, while the server tracer
        // gets only the server binder.
        this.clientTracer = new DefaultClientTracer(builder.recorder, localSpanThreadBinder, serverSpanThreadBinder, clientSpanThreadBinder, builder.spanFactory);
        // The local tracer is built with the server binder as its current server span and the
        // local binder as its current span.
        this.localTracer = new DefaultLocalTracer.Builder().spanFactory(builder.spanFactory).recorder(builder.recorder)
                .currentServerSpan(serverSpanThreadBinder).currentSpan(localSpanThreadBinder).build();

        // These helpers wrap the tracer fields assigned above, so they must stay after those
        // assignments or they would receive null.
        this.serverRequestTracer = new ServerRequestTracer(serverTracer);
        this.serverResponseTracer = new ServerResponseTracer(serverTracer);
        this.clientRequestTracer = new ClientRequestTracer(clientTracer);
        this.clientResponseTracer = new ClientResponseTracer(clientTracer);
    }
}
