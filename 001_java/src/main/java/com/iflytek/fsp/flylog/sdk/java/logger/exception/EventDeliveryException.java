package com.iflytek.fsp.flylog.sdk.java.logger.exception;

/**
 * Checked exception for a log that could not be handed to the sending queue.
 */
public class EventDeliveryException extends Exception {
    private static final long serialVersionUID = 1L;

    public EventDeliveryException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes cause.toString().
     */
    public EventDeliveryException(Throwable cause) {
        super(cause);
    }
}
