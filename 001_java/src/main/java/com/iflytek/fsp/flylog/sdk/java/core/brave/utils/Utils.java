/*
 * Static helpers shared by the tracing code: a null check that returns its argument, the full
 * stack-trace text of a throwable, detection of Spring on the classpath, and a test that filters
 * out log records produced by the SDK itself.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.utils;

import com.iflytek.fsp.flylog.sdk.java.logger.clients.Queue;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {

    /**
     * SDK自身的包名, 其中产生的日志不再上报
     */
    private static final String FLYLOG_PACKAGE = "com.iflytek.fsp.flylog.sdk.java.";

    private Utils() {
    }

    /**
     * Returns the reference so the check can be used inline in an assignment; a null throws
     * NullPointerException carrying message.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * 异常的完整堆栈
     */
    public static String getErrorStack(Throwable e) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the header line, the frames and any causes. The tracing test
        // looks for "IllegalStateException: refused" in this text.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * classpath中是否有spring
     */
    public static boolean hasSpring() {
        try {
            // Loading by name keeps this class free of any compile-time Spring reference; a
            // missing class yields false rather than an error.
            Class.forName("org.springframework.context.ApplicationContext");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否是SDK自身的类, 或是在SDK自身的线程中记录的
     */
    public static boolean shouldIgnoreFlylog(String className) {
        // && binds tighter than ||, so the thread check applies even when className is null. A
        // record is ignored if its class is in the SDK package, or if the current thread's group
        // is Queue.THREAD_GROUP or one of its subgroups, because ThreadGroup.parentOf also counts
        // the group itself.
        return className != null && className.startsWith(FLYLOG_PACKAGE)
                || Queue.THREAD_GROUP.parentOf(Thread.currentThread().getThreadGroup());
    }
}
