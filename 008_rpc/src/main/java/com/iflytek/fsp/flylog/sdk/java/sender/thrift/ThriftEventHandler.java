package com.iflytek.fsp.flylog.sdk.java.sender.thrift;

import com.iflytek.fsp.flylog.sdk.java.logger.config.LogClientConfig;
import com.iflytek.fsp.flylog.sdk.java.sender.rpc.RpcEventHandler;

/**
 * log_sent_mode=thrift: sends to a Flume agent's thrift source.
 */
public class ThriftEventHandler extends RpcEventHandler {

    public ThriftEventHandler(LogClientConfig config) {
        super(config, "thrift");
    }
}
