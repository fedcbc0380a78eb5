/*
 * Mutable bean for one custom log record: a log type, caller location, arbitrary log data, a trace
 * id and host metadata, filled through setters and read back through getters. No value is computed
 * here. timestamp and line are primitives, so they read as 0 when never set, while the reference
 * fields stay null.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.model;

/**
 * 自定义日志, 由CustomReporter序列化为json发送
 */
public class CustomLog {
    /**
     * 日志类型
     */
    private String logType;
    /**
     * 时间戳(微秒)
     */
    private long timestamp;
    /**
     * 调用方类名
     */
    private String className;
    /**
     * 调用方行号
     */
    private int line;
    /**
     * 日志数据
     */
    private Object logData;
    /**
     * 调用链id
     */
    private String traceId;
    /**
     * 业务线名称
     */
    private String application;
    /**
     * 业务平台名称
     */
    private String platform;
    /**
     * 主机名
     */
    private String hostname;
    /**
     * 本机ip
     */
    private String sourceAddr;

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 0 when never set, which no real source line uses, so it can serve as the sign of a missing
     * caller location.
     */
    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    /**
     * Typed Object, so any value can be stored; how it appears when sent depends entirely on the
     * serializer.
     */
    public Object getLogData() {
        return logData;
    }

    public void setLogData(Object logData) {
        this.logData = logData;
    }

    /**
     * Null when not set. When present it matches a SpanModel traceId, which ties the record to
     * that trace.
     */
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * application, platform, hostname and sourceAddr mirror the same fields on SpanModel and
     * RunLog, so every kind of record carries the same host metadata.
     */
    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getSourceAddr() {
        return sourceAddr;
    }

    public void setSourceAddr(String sourceAddr) {
        this.sourceAddr = sourceAddr;
    }
}
