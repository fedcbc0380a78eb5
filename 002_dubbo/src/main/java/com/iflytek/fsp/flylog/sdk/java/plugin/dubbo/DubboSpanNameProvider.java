/*
 * Names each dubbo span after the method name in the given RpcContext.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.alibaba.dubbo.rpc.RpcContext;

public class DubboSpanNameProvider {

    public String spanName(RpcContext rpcContext) {
        return rpcContext.getMethodName();
    }
}
