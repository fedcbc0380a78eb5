/*
 * A Recorder that writes span fields under a lock on the span itself and, on finish, computes the
 * duration and passes the span to its Reporter. Times come from the injected Clock. Annotations
 * are built from the endpoint in the global Config and stored in one of four slots chosen by the
 * annotation value. Equality and hash code depend only on the clock and the reporter.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.Reporter;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;

final class DefaultRecorder implements Recorder {

    private final Clock clock;
    private final Reporter<SpanModel> reporter;

    /**
     * Both collaborators are required: a null one throws NullPointerException at construction, not
     * at first use.
     */
    DefaultRecorder(Clock clock, Reporter<SpanModel> reporter) {
        if (clock == null) {
            throw new NullPointerException("Null clock");
        }
        this.clock = clock;
        if (reporter == null) {
            throw new NullPointerException("Null reporter");
        }
        this.reporter = reporter;
    }

    Clock clock() {
        return clock;
    }

    Reporter<SpanModel> reporter() {
        return reporter;
    }

    @Override
    public long currentTimeMicroseconds() {
        // Delegates to the injected clock; this is how tracers obtain timestamps through the
        // Recorder.
        return clock().currentTimeMicroseconds();
    }

    @Override
    public void name(SpanModel span, String name) {
        // Every write locks the span object, so threads touching the same span do not interleave
        // their updates with the duration computed in finish.
        synchronized (span) {
            span.setName(name);
        }
    }

    @Override
    public void start(SpanModel span, long timestamp) {
        synchronized (span) {
            span.setTimestamp(timestamp);
        }
    }

    @Override
    public Long timestamp(SpanModel span) {
        synchronized (span) {
            return span.getTimestamp();
        }
    }

    @Override
    public void annotate(SpanModel span, long timestamp, String value) {
        // A fresh annotation is built on each call from the configured endpoint, then routed by
        // value to the "cr", "cs", "ss" or "sr" slot. Any other value leaves the span unchanged,
        // and a null value throws NullPointerException.
        Annotation annotation = Annotation.create(Config.getConfig().getEndpoint());
        annotation.setTimestamp(timestamp);

        if (value.equals("cr")) {
            synchronized (span) {
                span.setCr(annotation);
            }
        } else if (value.equals("cs")) {
            synchronized (span) {
                span.setCs(annotation);
            }
        } else if (value.equals("ss")) {
            synchronized (span) {
                span.setSs(annotation);
            }
        } else if (value.equals("sr")) {
            synchronized (span) {
                span.setSr(annotation);
            }
        }
    }

    @Override
    public void annotate(SpanModel span, long timestamp, String value, String ip, Integer port) {
        Annotation annotation = Annotation.create(Config.getConfig().getEndpoint());
        annotation.setTimestamp(timestamp);
        annotation.setIpv4(ip);
        annotation.setPort(port);

        if (value.equals("sr")) {
            synchronized (span) {
                span.setSr(annotation);
            }
        }
    }

    @Override
    public void serverAddress(SpanModel span, Address serverAddress) {
        synchronized (span) {
            span.setSa(serverAddress);
        }
    }

    @Override
    public void clientAddress(SpanModel span, Address clientAddress) {
        synchronized (span) {
            span.setCa(clientAddress);
        }
    }

    @Override
    public void localComponent(SpanModel span, String value) {
        synchronized (span) {
            span.setLc(value);
        }
    }

    @Override
    public void param(SpanModel span, String value) {
        synchronized (span) {
            span.setParam(value);
        }
    }

    @Override
    public void url(SpanModel span, String value) {
        synchronized (span) {
            span.setUrl(value);
        }
    }

    @Override
    public void resultStatus(SpanModel span, String value) {
        synchronized (span) {
            span.setResultStatus(value);
        }
    }

    @Override
    public void error(SpanModel span, String value) {
        synchronized (span) {
            span.setError(value);
        }
    }

    @Override
    public void errorStack(SpanModel span, String errorStack) {
        synchronized (span) {
            span.setErrorStack(errorStack);
        }
    }

    @Override
    public void type(SpanModel span, String value) {
        synchronized (span) {
            span.setType(value);
        }
    }

    // duration is measured from the start timestamp and is at least one microsecond
    @Override
    public void finish(SpanModel span, long timestamp) {
        synchronized (span) {
            Long startTimestamp = span.getTimestamp();
            if (startTimestamp != null) {
                // Start 1000 with finish 1000 gives 1, and start 1000 with finish 1250 gives 250.
                // Without a start timestamp no duration is set, but the span is still reported.
                span.setDuration(Math.max(1, timestamp - startTimestamp));
            }
        }
        // Reporting happens outside the span lock, so a slow reporter does not hold the span's
        // monitor.
        flush(span);
    }

    @Override
    public void flush(SpanModel span) {
        reporter().report(span);
    }

    @Override
    public String toString() {
        return "Default{"
                + " clock=" + clock + ", "
                + "reporter=" + reporter
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DefaultRecorder) {
            DefaultRecorder that = (DefaultRecorder) o;
            // Two recorders are equal when both their clocks and their reporters are equal.
            return clock.equals(that.clock())
                    && reporter.equals(that.reporter());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the clock hash and then the reporter hash by multiplying by 1000003 and xoring,
        // so the order of the two fields matters.
        int h = 1;
        h *= 1000003;
        h ^= clock.hashCode();
        h *= 1000003;
        h ^= reporter.hashCode();
        return h;
    }

}
