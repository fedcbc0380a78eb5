/*
 * Contract for a channel's sender: queue one log string with its header map, report whether
 * sending is possible, and release the connection.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import com.iflytek.fsp.flylog.sdk.java.logger.exception.EventDeliveryException;

import java.util.Map;

public interface LogClient {

    /**
     * 发送数据至flume
     */
    public abstract void sendLog(String logString, Map<String, String> headers)
            throws EventDeliveryException;

    /**
     * 发送连接是否建立
     *
     * @return 可用状态
     */
    public abstract boolean isActive();

    /**
     * 发送连接关闭
     */
    public abstract void close();
}
