package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import com.iflytek.fsp.flylog.sdk.java.logger.config.LogClientConfig;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.EventDeliveryException;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认实现的client
 */
class DefaultLogClient extends AbstractLogClient {
    /**
     * Hands log strings to a Disruptor-backed queue; usable only between configure and close.
     */
    private static final Logger LOGGER =
            LoggerFactory.getLogger(DefaultLogClient.class);
    /** sending queue */
    private Queue queue = null;
    /** Client state lock */
    private final Lock stateLock = new ReentrantLock(true);
    /** connection state */
    private State connState = State.INIT;

    /** Configuration used to set up this client */
    private LogClientConfig config;

    /**
     * Enum for client state
     */
    private enum State {
        INIT, READY, DEAD
    }

    /**
     * Create a new log client we can use to send 'log' events to
     */
    public DefaultLogClient() {}

    /**
     * Configure this client based on the supplied configuration
     * properties.
     */
    public void configure(LogClientConfig config) {
        // The fair lock orders configure and close; isActive reads the state without it.
        stateLock.lock();
        try {
            this.config = config;
            // create sending queue
            queue = new Queue(this.config);
            queue.start();
            // The state becomes READY only after the queue has started, so sendLog never sees a
            // half-built queue.
            connState = State.READY;
            LOGGER.info("load DefaultLogClient success. " + config.toString());
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Check if this client is active
     */
    private void checkActive() throws EventDeliveryException {
        if (!isActive()) {
            LOGGER.error("Client was closed. Please create a new client");
            throw new EventDeliveryException(
                    "Client was closed due to error. Please create a new client");
        }
    }

    /**
     * Send the logString by putting it on the sending queue.
     *
     * @param logString the log String to send
     * @throws EventDeliveryException if there was an error delivering the Event (e.g. the Client
     *         was closed)
     */

    @Override
    public void sendLog(String logString, Map<String, String> headers) throws EventDeliveryException {

        // A null body is rejected before the active check.
        if (logString == null) {
            throw new EventDeliveryException("logString is null");
        }
        long begin = System.currentTimeMillis();
        try {
            checkActive();
            LogEvent logEvent = new LogEvent();
            logEvent.setHeaders(headers);
            logEvent.setBody(logString);
            this.queue.enqueue(logEvent);
        } catch (Exception exp) {
            LOGGER.error("send log failed", exp);
            throw new EventDeliveryException(exp);
        }
        long end = System.currentTimeMillis();
        LOGGER.info("send String success response time is :[" + (end - begin) + "ms]");
    }



    /**
     * Check if this client is ready to send.
     * 
     * @return true if the client is ready, false otherwise
     */
    @Override
    public boolean isActive() {
        return (connState == State.READY);
    }

    /**
     * Close the log client. Pending log events in the queue are sent before the queue shuts down.
     * This method should always be called to prevent loss of data.
     */
    @Override
    public void close() {
        try {
            stateLock.lock();
            // Marked DEAD first so new sends fail while shutdown drains the queue; shutdown may
            // block, and the lock is held meanwhile.
            connState = State.DEAD;
            if (queue != null) {
                queue.shutdown();
            }
        } finally {
            stateLock.unlock();
        }
    }
}
