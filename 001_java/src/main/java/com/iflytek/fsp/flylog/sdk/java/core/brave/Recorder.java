/*
 * The contract tracers use to change and report spans. It extends Clock so the same object
 * supplies the timestamps that are passed back into start, annotate and finish.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Address;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public interface Recorder extends Clock {

    void name(SpanModel span, String name);

    void start(SpanModel span, long timestamp);

    Long timestamp(SpanModel span);

    void annotate(SpanModel span, long timestamp, String value);

    void annotate(SpanModel span, long timestamp, String value, String ip, Integer port);

    void serverAddress(SpanModel span, Address serverAddress);

    void clientAddress(SpanModel span, Address clientAddress);

    void localComponent(SpanModel span, String value);

    void param(SpanModel span, String value);

    void url(SpanModel span, String value);

    void resultStatus(SpanModel span, String value);

    void error(SpanModel span, String value);

    void type(SpanModel span, String value);

    /**
     * In DefaultRecorder, finish also reports the span through flush, so fields set afterwards are
     * not part of that report.
     */
    void finish(SpanModel span, long timestamp);

    void flush(SpanModel span);

    void errorStack(SpanModel span, String errorStack);

}
