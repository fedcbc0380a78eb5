/*
 * Holds the key names and string defaults that ConfigFactory reads. APPLICATION, PLATFORM and
 * ENABLED are read as they stand. The channel keys take a channel prefix such as "chain.", and
 * CONTENT_TYPE and INTERCEPTOR take a plugin prefix such as "plugin.jedis.". Each default is a
 * string or null, and ConfigFactory parses it where it needs a number or a boolean.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

public class ConfigKeys {
    public static final String APPLICATION = "application";
    public static final String APPLICATION_DV = "default-application";

    public static final String PLATFORM = "platform";
    /**
     * The loaders in this package compare the built platform with this exact value and never
     * install a config that still carries it.
     */
    public static final String PLATFORM_DV = "default-platform";

    public static final String ENABLED = "flylog.enabled";
    /**
     * Parsed with Boolean.valueOf, so only "true" in any case leaves the SDK on.
     */
    public static final String ENABLED_DV = "true";

    public static final String LOG_SENT_MODE = "log_sent_mode";
    public static final String LOG_SENT_MODE_DV = "embedFlume";

    public static final String FLUME_AGENT = "flume_agent";
    /**
     * A null default gives each channel an empty agent list, not a null one.
     */
    public static final String FLUME_AGENT_DV = null;

    public static final String CONNECT_POOL_SIZE = "connect_pool_size";
    /**
     * This default and those of FLUME_BATCH_SIZE and SEND_QUEUE_SIZE have to parse as integers,
     * since ConfigFactory reads them with Integer.valueOf.
     */
    public static final String CONNECT_POOL_SIZE_DV = "5";

    public static final String FLUME_BATCH_SIZE = "flume_batch_size";
    public static final String FLUME_BATCH_SIZE_DV = "500";

    public static final String SEND_QUEUE_SIZE = "send_queue_size";
    public static final String SEND_QUEUE_SIZE_DV = "100000";

    public static final String SINK_BATCH_SIZE = "sink_batch_size";
    public static final String SINK_BATCH_SIZE_DV = "500";

    public static final String CHANNEL_KEEP_ALIVE = "channel_keep_alive";
    public static final String CHANNEL_KEEP_ALIVE_DV = "3";

    public static final String CHANNEL_TYPE = "channel_type";
    public static final String FLYLOG_CHANNEL_TYPE_FILE = "file";
    public static final String FLYLOG_CHANNEL_TYPE_MEM = "memory";
    /**
     * Only "file" and "memory" are named here; ConfigFactory passes any channel_type text through
     * unchecked.
     */
    public static final String CHANNEL_TYPE_DV = FLYLOG_CHANNEL_TYPE_FILE;

    public static final String CHANNEL_CAPACITY = "channel_capacity";
    public static final String CHANNEL_CAPACITY_DV = "1000000";

    public static final String CHANNEL_TRANSCATION_CAPACITY = "channel_transaction_capacity";
    public static final String CHANNEL_TRANSCATION_CAPACITY_DV = "10000";

    public static final String FLUME_DATA_PATH = "flume_data_path";
    /**
     * Never used as a path by itself; ConfigFactory appends it to the classpath root or to the
     * working directory.
     */
    public static final String FLUME_DATA_PATH_DV = "/flylog-flume";

    public static final String CONTENT_TYPE = "content_type";
    /**
     * This null default and INTERCEPTOR_DV leave PluginConfig fields null for a plugin with no
     * entry.
     */
    public static final String CONTENT_TYPE_DV = null;

    public static final String INTERCEPTOR = "interceptor";
    public static final String INTERCEPTOR_DV = null;

    /*==============================================plugin config keys===============================================*/
    public static final String PLUGIN_SERVLET = "plugin.servlet";
    /**
     * Each plugin constant is both a PluginConfig map key and a key prefix, so a setting only
     * matches when its prefix is spelled exactly as this string value.
     */
    public static final String PLUGIN_SPRING_CLOUD_FEIGN_CLIENT = "plugin.spring.cloud.fegin.client";
    public static final String PLUGIN_JERSEY_CLIENT = "plugin.jersey.client";
    public static final String PLUGIN_JERSEY_CONTAIN = "plugin.jersey.contain";
    public static final String PLUGIN_DUBBO_SERVER = "plugin.dubbo.server";
    public static final String PLUGIN_DUBBO_CLIENT = "plugin.dubbo.client";
    public static final String PLUGIN_AXIS_CLIENT = "plugin.axis.client";
    public static final String PLUGIN_DRUID = "plugin.druid";
    public static final String PLUGIN_BRAVE_LOCAL = "plugin.brave.local";
    public static final String PLUGIN_JEDIS = "plugin.jedis";
    public static final String PLUGIN_SPRING_REDIS = "plugin.spring.redis";
    public static final String PLUGIN_SPRING_MONGO = "plugin.spring.mongo";
    public static final String PLUGIN_MONGO3 = "plugin.mongo3";
    public static final String PLUGIN_HTTP_CLIENT = "plugin.http.client";
    public static final String PLUGIN_DATASOURCE = "plugin.datasource";
    public static final String PLUGIN_SPRING_CLOUD_ZUUL = "plugin.spring.cloud.zuul";
    public static final String PLUGIN_ES5 = "plugin.es5";
    public static final String PLUGIN_REST_TEMPLATE = "plugin.rest.template";
    public static final String PLUGIN_TOMCAT_JDBC = "plugin.tomcat.jdbc";
}
