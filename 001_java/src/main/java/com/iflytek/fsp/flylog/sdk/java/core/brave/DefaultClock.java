/*
 * A microsecond clock anchored to wall time at construction and advanced by System.nanoTime, so
 * later wall-clock changes do not shift it.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DefaultClock implements Clock {

    protected final Logger logger = LoggerFactory.getLogger(DefaultClock.class);
    long createTimestamp;
    long createTick;

    public DefaultClock() {
        createTick = System.nanoTime();
        createTimestamp = System.currentTimeMillis() * 1000;
    }

    @Override
    public long currentTimeMicroseconds() {
        // For example, 2,500,000 ns elapsed adds 2500 µs.
        return ((System.nanoTime() - createTick) / 1000) + createTimestamp;
    }

}
