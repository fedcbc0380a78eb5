/*
 * Checked exception for configuration failures, built from a message, a cause, or both.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.exception;

public class FlylogConfigException extends Exception {
    /**
     * Fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 6303148508285332344L;

    public FlylogConfigException(String message) {
        super(message);
    }

    public FlylogConfigException(Throwable cause) {
        super(cause);
    }

    public FlylogConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
