/*
 * Exposes a dubbo Result to the server response tracer: error and error stack come from the
 * result's exception, if there is one, and status is always null. The server filter wraps a thrown
 * RpcException in an RpcResult, so a failed call reports that exception here.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.alibaba.dubbo.rpc.Result;
import com.iflytek.fsp.flylog.sdk.java.core.brave.adapter.ServerResponseAdapter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;

public class DubboServerResponseAdapter implements ServerResponseAdapter {

    private Result result;

    public DubboServerResponseAdapter(Result result) {
        this.result = result;
    }

    @Override
    public String getResultStatus() {
        return null;
    }

    @Override
    public String getError() {
        Throwable exception = result.getException();
        if(exception != null){
            return exception.getMessage();
        }
        return null;
    }

    @Override
    public String getErrorStack() {
        Throwable exception = result.getException();
        if(exception != null){
            return Utils.getErrorStack(exception);
        }
        return null;
    }
}
