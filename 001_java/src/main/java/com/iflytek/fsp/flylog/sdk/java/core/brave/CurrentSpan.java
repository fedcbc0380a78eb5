/*
 * Supplies the span tracers act on; callers treat null as none.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public abstract class CurrentSpan {
    public abstract SpanModel get();
}
