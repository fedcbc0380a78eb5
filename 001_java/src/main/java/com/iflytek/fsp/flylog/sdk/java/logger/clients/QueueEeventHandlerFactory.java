/*
 * Builds the queue's sender by reading config's logSentMode: "thrift" and "avro" select those
 * senders, and any other value selects the embedded Flume sender. Each class is loaded by name, so
 * this code has no compile-time dependency on any of them.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import com.iflytek.fsp.flylog.sdk.java.logger.config.LogClientConfig;
import com.lmax.disruptor.EventHandler;

import java.lang.reflect.Constructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 队列事件handler
 */
public class QueueEeventHandlerFactory {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(QueueEeventHandlerFactory.class);

    private QueueEeventHandlerFactory() {

    }

    public static EventHandler<QueueEvent> getSender(LogClientConfig config) {
        String logSentMode = config.getLogSentMode();
        // logSentMode must not be null, since equals is called on it outside any try.
        if (logSentMode.equals("thrift")) {
            return reflectSender("com.iflytek.fsp.flylog.sdk.java.sender.thrift.ThriftEventHandler", config);
        } else if (logSentMode.equals("avro")) {
            return reflectSender("com.iflytek.fsp.flylog.sdk.java.sender.avro.AvroEventHandler", config);
        } else {
            // default use embedded sender
            return reflectSender("com.iflytek.fsp.flylog.sdk.java.sender.embedded.FlumeEmbedEventHandler",
                    config);
        }
    }

    /**
     * The class needs a public constructor taking a LogClientConfig. Any failure is logged and
     * rethrown as IllegalStateException, which propagates out of the Queue constructor.
     */
    private static EventHandler<QueueEvent> reflectSender(String name, LogClientConfig config) {
        try {
            Class<?> clazz = Class.forName(name);
            Constructor<?> constructor = clazz.getConstructor(LogClientConfig.class);
            return (EventHandler<QueueEvent>) constructor.newInstance(config);
        } catch (Exception e) {
            String msg = "get sender " + name + " failed!";
            LOGGER.error(msg, e);
            throw new IllegalStateException(msg, e);
        }
    }
}
