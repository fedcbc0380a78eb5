package com.iflytek.fsp.flylog.sdk.java.core.reporter;

/**
 * Sends one log record of type S.
 */
public interface Reporter<S> {
    /**
     * 发送日志
     *
     * @param data 日志数据
     */
    void report(S data);
}
