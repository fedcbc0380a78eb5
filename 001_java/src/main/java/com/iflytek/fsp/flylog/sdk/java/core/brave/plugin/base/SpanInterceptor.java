/*
 * Decides for each span whether it is kept (true) or discarded (false).
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public interface SpanInterceptor {
    boolean intercept(SpanModel span);
}
