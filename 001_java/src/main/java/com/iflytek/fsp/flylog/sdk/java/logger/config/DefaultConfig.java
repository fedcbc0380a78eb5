package com.iflytek.fsp.flylog.sdk.java.logger.config;

import java.util.concurrent.TimeUnit;

/**
 * Constants only; the private constructor prevents creating instances.
 */
public class DefaultConfig {

    private DefaultConfig() {
    }

    /**
     * Default batch size for sending flume events.
     */
    public static final Integer DEFAULT_BATCH_SIZE = 100;

    /**
     * Default connect timeout to the Flume agent: 20 seconds.
     */
    public static final long DEFAULT_CONNECT_TIMEOUT_MILLIS = TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);

    /**
     * Default request timeout to the Flume agent: 20 seconds.
     */
    public static final long DEFAULT_REQUEST_TIMEOUT_MILLIS = TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);

}
