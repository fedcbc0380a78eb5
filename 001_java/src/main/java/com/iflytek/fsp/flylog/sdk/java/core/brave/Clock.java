package com.iflytek.fsp.flylog.sdk.java.core.brave;

/**
 * Microsecond time source; Recorder extends it to stamp spans.
 */
public interface Clock {

    /** Current epoch "microseconds". */
    long currentTimeMicroseconds();

}
