/*
 * Describes a request that ended in an exception to the response tracer. The status is always the
 * HTTP_500 constant, while the error text and stack trace come from the wrapped exception.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.servlet;

import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ServerResponseAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.HttpStatus;

public class ServerResponseExceptionAdapter implements ServerResponseAdapter {

    private final Exception e;

    public ServerResponseExceptionAdapter(Exception e) {
        this.e = e;
    }

    public String getResultStatus() {
        return HttpStatus.HTTP_500;
    }

    public String getError() {
        // This is null for an exception created without a message.
        return e.getLocalizedMessage();
    }

    public String getErrorStack() {
        return Utils.getErrorStack(e);
    }
}
