/*
 * Declares how spans are derived: a child span from a parent, or a server span joined from a
 * client's span.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public interface SpanFactory {

    /**
     *根据父span生成下一个新的span
     */
    SpanModel nextSpan(SpanModel parent);

    /**
     *根据client传进来的span生成内部serverSpan
     */
    SpanModel joinSpan(SpanModel parent);
}
