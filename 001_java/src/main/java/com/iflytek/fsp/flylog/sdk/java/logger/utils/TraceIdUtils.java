/*
 * Holds one trace id per thread.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.utils;

public class TraceIdUtils {
    private static ThreadLocal<String> threadLocal = new ThreadLocal<String>();

    public static void setTraceId(String traceId) {
        threadLocal.set(traceId);
    }

    public static String getTraceId() {
        // Returns null on a thread that has not set an id.
        return threadLocal.get();
    }

}
