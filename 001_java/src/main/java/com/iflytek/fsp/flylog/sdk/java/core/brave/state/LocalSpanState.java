/*
 * Reads and sets the current local span; in both implementations here, setting null ends the
 * innermost one.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.state;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public interface LocalSpanState extends CommonSpanState {

    SpanModel getCurrentLocalSpan();

    void setCurrentLocalSpan(SpanModel span);
}
