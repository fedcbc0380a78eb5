package com.iflytek.fsp.flylog.sdk.java.sender.avro;

import com.iflytek.fsp.flylog.sdk.java.logger.config.LogClientConfig;
import com.iflytek.fsp.flylog.sdk.java.sender.rpc.RpcEventHandler;

/**
 * log_sent_mode=avro: sends to a Flume agent's avro source.
 */
public class AvroEventHandler extends RpcEventHandler {

    /**
     * "default" is RpcClientFactory's avro client type.
     */
    public AvroEventHandler(LogClientConfig config) {
        super(config, "default");
    }
}
