/*
 * Holds the client span currently in progress, read and replaced through two methods.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.state;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public interface ClientSpanState extends CommonSpanState {

    SpanModel getCurrentClientSpan();

    void setCurrentClientSpan(SpanModel span);
}
