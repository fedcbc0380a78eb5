/*
 * Mutable bean for one run log record: level, thread, logger name, caller location, message and
 * optional stack text, stamped with a trace id and the same application, platform, hostname and
 * sourceAddr fields as CustomLog and SpanModel. Every field is set through a setter and nothing is
 * derived here. timestamp and line are primitives and read as 0 when unset, while the String
 * fields stay null.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.model;

/**
 * Run日志, 由RunLogReporter序列化为json发送
 */
public class RunLog {
    /**
     * 日志类型, 固定为run
     */
    private String logType;
    /**
     * 时间戳(微秒)
     */
    private long timestamp;
    /**
     * 程序启动到现在经历的时间
     */
    private String relative;
    /**
     * 日志级别
     */
    private String level;
    /**
     * 线程名
     */
    private String thread;
    /**
     * logger名称
     */
    private String logger;
    /**
     * 调用方类名
     */
    private String className;
    /**
     * 调用方行号
     */
    private int line;
    /**
     * 日志内容
     */
    private String message;
    /**
     * 异常堆栈
     */
    private String errStack;
    /**
     * 运行环境
     */
    private String device;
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

    /**
     * relative is kept as text, so the elapsed-time format is whatever the caller wrote, not a
     * number that could be compared.
     */
    public String getRelative() {
        return relative;
    }

    public void setRelative(String relative) {
        this.relative = relative;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getLogger() {
        return logger;
    }

    public void setLogger(String logger) {
        this.logger = logger;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 0 when never set; no real source line is 0, so 0 marks an unknown caller line.
     */
    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * This field is named errStack, while SpanModel names its stack field errorStack.
     * Utils.getErrorStack produces this kind of multi-line text from a throwable.
     */
    public String getErrStack() {
        return errStack;
    }

    public void setErrStack(String errStack) {
        this.errStack = errStack;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Null when the record was written outside any trace; otherwise it can be matched to a
     * SpanModel traceId.
     */
    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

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
