/*
 * Base for LogClient implementations that supplies connect and request timeout fields, set to the
 * DefaultConfig defaults. The LogClient methods stay abstract for subclasses to implement.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import com.iflytek.fsp.flylog.sdk.java.logger.config.DefaultConfig;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.EventDeliveryException;

import java.util.Map;

/**
 * 抽象 client
 */
public abstract class AbstractLogClient implements LogClient {

    protected long connectTimeout = DefaultConfig.DEFAULT_CONNECT_TIMEOUT_MILLIS;
    protected long requestTimeout = DefaultConfig.DEFAULT_REQUEST_TIMEOUT_MILLIS;


    @Override
    public abstract void sendLog(String logString, Map<String, String> headers) throws EventDeliveryException;

    @Override
    public abstract boolean isActive();

    @Override
    public abstract void close();
}
