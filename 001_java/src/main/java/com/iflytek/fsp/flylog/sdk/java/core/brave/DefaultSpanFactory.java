/*
 * Derives span identities: nextSpan starts a root or child span with a fresh UUIDUtil id, and
 * joinSpan copies an existing span's ids into a new object.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.UUIDUtil;

public class DefaultSpanFactory implements SpanFactory {

    @Override
    public SpanModel nextSpan(SpanModel parentSpan) {
        String newSpanId = UUIDUtil.getUUIDString();
        // A root span reuses its new id as the trace id and has no parent; a child keeps the
        // parent's trace id and points at the parent's span id.
        if (parentSpan == null) {
            return new SpanModel(newSpanId, newSpanId, null);
        } else {
            return new SpanModel(parentSpan.getTraceId(), newSpanId, parentSpan.getSpanId());
        }
    }

    @Override
    public SpanModel joinSpan(SpanModel parentSpan) {
        return new SpanModel(parentSpan.getTraceId(), parentSpan.getSpanId(), parentSpan.getParentId());
    }
}
