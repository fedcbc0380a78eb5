/*
 * Base for tracers that write data onto whichever span a CurrentSpan yields, passing every change
 * to a Recorder. Each submit method first reads the current span and returns without doing
 * anything when there is none, so calls outside a traced scope are no-ops. Start and end
 * submissions use one recorder timestamp for both the annotation and the span start or finish.
 * Finishing hands the span to the recorder to be reported. create builds a concrete tracer from a
 * fixed span source and recorder.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public abstract class AbstractTracer {

    public abstract CurrentSpan currentSpan();

    public abstract Recorder recorder();

    public void submitAnnotation(String value) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        // The timestamp comes from the recorder's own clock, so annotations share one time base
        // with start and finish.
        recorder().annotate(span, recorder().currentTimeMicroseconds(), value);
    }

    protected void submitServerAddress(Address serverAddress) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        recorder().serverAddress(span, serverAddress);
    }

    protected void submitClientAddress(Address clientAddress) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        recorder().clientAddress(span, clientAddress);
    }

    public void submitAnnotation(String value, long timestamp) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        recorder().annotate(span, timestamp, value);
    }

    protected void submitStartAnnotation(String startAnnotation) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        long timestamp = recorder().currentTimeMicroseconds();
        recorder().annotate(span, timestamp, startAnnotation);
        // The same timestamp as the annotation is used, so the start annotation and the span start
        // coincide exactly.
        recorder().start(span, timestamp);
    }

    protected void submitStartAnnotation(String startAnnotation, String ip, Integer port) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        long timestamp = recorder().currentTimeMicroseconds();
        recorder().annotate(span, timestamp, startAnnotation, ip, port);
        recorder().start(span, timestamp);
    }

    /**
     * Returns false when no span is current, telling the caller that nothing was annotated,
     * finished or reported.
     */
    protected boolean submitEndAnnotation(String finishAnnotation) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return false;
        }
        long timestamp = recorder().currentTimeMicroseconds();
        recorder().annotate(span, timestamp, finishAnnotation);
        // Annotating before finishing means the end annotation is already on the span when finish
        // reports it.
        recorder().finish(span, timestamp);
        return true;
    }

    public void submitParam(String value) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        recorder().param(span, value);
    }

    public void submitReslutStatus(String value) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        recorder().resultStatus(span, value);
    }

    public void submitServerURL(String url) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        recorder().url(span, url);
    }

    public void submitError(String error) {
        SpanModel span = currentSpan().get();
        // A null error text is also ignored, so this call never overwrites an existing error value
        // with null.
        if (span == null || error == null) {
            return;
        }
        recorder().error(span, error);
    }

    public void submitErrorStack(String errorStack) {
        SpanModel span = currentSpan().get();
        if (span == null || errorStack == null) {
            return;
        }
        recorder().errorStack(span, errorStack);
    }

    public void submitType(String type) {
        SpanModel span = currentSpan().get();
        if (span == null) {
            return;
        }
        recorder().type(span, type);
    }

    /**
     * An anonymous subclass that returns the two captured arguments on every call.
     */
    static AbstractTracer create(final CurrentSpan currentSpan, final Recorder recorder) {
        return new AbstractTracer() {
            @Override
            public CurrentSpan currentSpan() {
                return currentSpan;
            }

            @Override
            public Recorder recorder() {
                return recorder;
            }
        };
    }

}
