/*
 * Holds one point on a trace timeline: a microsecond timestamp plus the endpoint (IPv4, port,
 * application, platform) where it happened. The same type serves as an endpoint template and as
 * the cs, cr, ss and sr points of a SpanModel. create copies only the endpoint fields into a new
 * instance, so the returned point starts with a null timestamp and setting it never touches the
 * template.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.model;

/**
 * 调用链时间点: 发生的时间以及发生时所在的端点
 */
public class Annotation {
    /**
     * 时间戳(微秒)
     */
    private Long timestamp;
    /**
     * Ipv4地址
     */
    private String ipv4;
    /**
     * 端口
     */
    private Integer port;
    /**
     * 业务线名称
     */
    private String application;
    /**
     * 业务平台名称
     */
    private String platform;

    /**
     * Port is not a constructor argument and stays null until setPort is called, as create does.
     */
    public Annotation(String ipv4, String application, String platform) {
        this.ipv4 = ipv4;
        this.application = application;
        this.platform = platform;
    }

    /**
     * 以端点信息创建一个新的时间点
     */
    public static Annotation create(Annotation endpoint) {
        // The timestamp is not copied; a null endpoint throws NullPointerException at the first
        // getter.
        Annotation annotation = new Annotation(endpoint.getIpv4(), endpoint.getApplication(), endpoint.getPlatform());
        annotation.setPort(endpoint.getPort());
        return annotation;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getIpv4() {
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getApplication() {
        return application;
    }

    public String getPlatform() {
        return platform;
    }
}
