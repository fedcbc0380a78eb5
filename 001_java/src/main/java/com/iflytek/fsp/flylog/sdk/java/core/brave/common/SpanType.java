package com.iflytek.fsp.flylog.sdk.java.core.brave.common;

/**
 * 调用链span类型
 */
public final class SpanType {

    /**
     * HTTP请求
     */
    public static final String HTTP = "http";

    /**
     * DUBBO请求
     */
    public static final String DUBBO = "dubbo";

    /**
     * Elasticsearch请求
     */
    public static final String ELASTIC = "elastic";

    /**
     * Solr请求
     */
    public static final String SOLR = "solr";

    /**
     * 数据库请求
     */
    public static final String DB = "db";

    /**
     * Mongodb请求
     */
    public static final String MONGO = "mongo";

    /**
     * Redis请求
     */
    public static final String REDIS = "redis";

    /**
     * 本地调用
     */
    public static final String LOCAL = "local";
}
