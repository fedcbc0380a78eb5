/*
 * Immutable description of one side of a call: application and platform names, IPv4 address, port
 * and kind of address. Each value is set once in the constructor and read through getters.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.model;

public class Address {
    /**
     * 第三方
     */
    public static final String TYPE_THIRD = "third";
    /**
     * 业务线
     */
    public static final String TYPE_BUSINESS = "business";
    /**
     * 业务线名称
     */
    private String application;
    /**
     * 业务平台名称
     */
    private String platform;
    /**
     * Ipv4地址
     */
    private String ipv4;
    /**
     * 端口
     */
    private Integer port;
    /**
     * 地址类型
     */
    private String type;

    /**
     * Arguments are stored unchecked. The type may be any string, not only TYPE_THIRD or
     * TYPE_BUSINESS, and the port, being an Integer, may be null.
     */
    public Address(String application, String platform, String ipv4, Integer port, String type) {
        this.application = application;
        this.platform = platform;
        this.ipv4 = ipv4;
        this.port = port;
        this.type = type;
    }

    public String getApplication() {
        return application;
    }

    public String getPlatform() {
        return platform;
    }

    public String getIpv4() {
        return ipv4;
    }

    public Integer getPort() {
        return port;
    }

    public String getType() {
        return type;
    }
}
