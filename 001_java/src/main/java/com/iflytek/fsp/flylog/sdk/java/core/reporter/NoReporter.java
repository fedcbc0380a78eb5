/*
 * Accepts spans and discards them; report has no effect.
 */
package com.iflytek.fsp.flylog.sdk.java.core.reporter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;

public class NoReporter implements Reporter<SpanModel> {
    @Override
    public void report(SpanModel data) {
    }
}
