package com.iflytek.fsp.flylog.sdk.java.logger.exception;

/**
 * Unchecked exception for a wrong flume agent configuration.
 */
public class FlumeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so configuration errors propagate without throws clauses.
     */
    public FlumeException(String message) {
        super(message);
    }
}
