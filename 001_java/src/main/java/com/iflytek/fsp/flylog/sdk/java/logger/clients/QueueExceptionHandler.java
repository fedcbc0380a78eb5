/*
 * Logs an exception thrown by the sender while handling an event, along with that event, so the
 * Disruptor moves on to the next event. Start and shutdown exceptions are ignored.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import com.lmax.disruptor.ExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueExceptionHandler implements ExceptionHandler {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(QueueExceptionHandler.class);

    @Override
    public void handleEventException(Throwable ex, long sequence, Object event) {
        LOGGER.error(ex.getMessage(), ex);
        LOGGER.error("current exception event: " + event);
    }

    @Override
    public void handleOnStartException(Throwable ex) {

    }

    @Override
    public void handleOnShutdownException(Throwable ex) {

    }
}
