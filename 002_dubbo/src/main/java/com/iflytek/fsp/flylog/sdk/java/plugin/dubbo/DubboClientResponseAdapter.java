/*
 * Wraps a dubbo Result for the client response tracer but reports nothing from it: status, error
 * and error stack are each returned as null.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.alibaba.dubbo.rpc.Result;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ClientResponseAdapter;

public class DubboClientResponseAdapter implements ClientResponseAdapter {

    private Result result;

    public DubboClientResponseAdapter(Result result) {
        this.result = result;
    }

    @Override
    public String getResultStatus() {
        return null;
    }

    @Override
    public String getError() {
        return null;
    }

    @Override
    public String getErrorStack() {
        return null;
    }
}
