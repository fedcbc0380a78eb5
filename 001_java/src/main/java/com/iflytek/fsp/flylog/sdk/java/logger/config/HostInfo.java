/*
 * Immutable flume agent address. identity joins host and port, so "agent" and 4141 give
 * "agent:4141", and two entries naming the same agent produce equal strings.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

/**
 * flume agent地址
 */
public class HostInfo {
    private final String hostName;
    private final int portNumber;

    public HostInfo(String hostName, int portNumber) {
        this.hostName = hostName;
        this.portNumber = portNumber;
    }

    /**
     * host:port, 用于去重
     */
    public String identity() {
        return hostName + ":" + portNumber;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPortNumber() {
        return portNumber;
    }
}
