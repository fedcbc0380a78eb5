/*
 * Mutable bean for one span of a call chain: its identity (traceId, spanId, parentId), microsecond
 * timing, the four cs/cr/ss/sr annotation points, peer addresses, request and result details, and
 * host metadata. Only the three ids are fixed at construction and none of them has a setter. Every
 * other field is filled through setters by the tracers and recorder as the span progresses, and is
 * read back through getters. In the tests a reported client span carries cs, cr and sa, and a
 * reported server span carries sr, ss and ca.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.model;

/**
 * 调用链span, 由ChainLogReporter序列化为json发送
 */
public class SpanModel {
    /**
     * 调用链id
     */
    private String traceId;
    /**
     * span id
     */
    private String spanId;
    /**
     * 父span id, 根span为null
     */
    private String parentId;
    /**
     * span名称
     */
    private String name;
    /**
     * 开始时间(微秒)
     */
    private Long timestamp;
    /**
     * 耗时(微秒)
     */
    private Long duration;
    /**
     * client send
     */
    private Annotation cs;
    /**
     * client receive
     */
    private Annotation cr;
    /**
     * server send
     */
    private Annotation ss;
    /**
     * server receive
     */
    private Annotation sr;
    /**
     * 服务端地址
     */
    private Address sa;
    /**
     * 客户端地址
     */
    private Address ca;
    /**
     * 本地组件
     */
    private String lc;
    /**
     * 请求参数
     */
    private String param;
    /**
     * 请求地址
     */
    private String url;
    /**
     * 返回状态
     */
    private String resultStatus;
    /**
     * 错误信息
     */
    private String error;
    /**
     * 错误堆栈
     */
    private String errorStack;
    /**
     * span类型, 见SpanType
     */
    private String type;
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

    /**
     * Leaves all three ids null for good, because no setter exists for them; only the remaining
     * fields can be filled afterwards.
     */
    public SpanModel() {
    }

    /**
     * These ids fix the span's place in the trace. A null parentId marks a root: in the
     * untraced-request test the server span has a null parent and a trace id equal to its own span
     * id.
     */
    public SpanModel(String traceId, String spanId, String parentId) {
        this.traceId = traceId;
        this.spanId = spanId;
        this.parentId = parentId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Null unless setDuration is called; the tests expect a value of at least 1 on every finished
     * span they check.
     */
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * cs and cr are the client-side points. A server span uses sr and ss instead, so on any one
     * span one of the two pairs normally stays null.
     */
    public Annotation getCs() {
        return cs;
    }

    public void setCs(Annotation cs) {
        this.cs = cs;
    }

    public Annotation getCr() {
        return cr;
    }

    public void setCr(Annotation cr) {
        this.cr = cr;
    }

    public Annotation getSs() {
        return ss;
    }

    public void setSs(Annotation ss) {
        this.ss = ss;
    }

    public Annotation getSr() {
        return sr;
    }

    public void setSr(Annotation sr) {
        this.sr = sr;
    }

    /**
     * sa is the remote server as seen by a client span, and ca the remote caller as seen by a
     * server span. DefaultClientTracer.setClientSent passes its server address to
     * submitServerAddress, and the server test reads the caller's ip back from ca.
     */
    public Address getSa() {
        return sa;
    }

    public void setSa(Address sa) {
        this.sa = sa;
    }

    public Address getCa() {
        return ca;
    }

    public void setCa(Address ca) {
        this.ca = ca;
    }

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorStack() {
        return errorStack;
    }

    public void setErrorStack(String errorStack) {
        this.errorStack = errorStack;
    }

    /**
     * Holds strings such as "local", which DefaultLocalTracer records through SpanType.LOCAL, and
     * "http", which the client test asserts.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
