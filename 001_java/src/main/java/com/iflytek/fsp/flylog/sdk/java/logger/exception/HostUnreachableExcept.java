/*
 * Checked exception that carries only a message describing an unreachable host.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.exception;

public class HostUnreachableExcept extends Exception{
    private static final long serialVersionUID = 1L;

    public HostUnreachableExcept(String message) {
        super(message);
    }
}
