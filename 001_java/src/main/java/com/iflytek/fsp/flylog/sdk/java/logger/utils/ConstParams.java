/*
 * Shared string constants for header keys, boolean flags, send modes, channel names and config
 * file names.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.utils;

public class ConstParams {

    private ConstParams() {
    }

    public static final String TIMESTAMP_KEY = "timestamp";

    public static final String TRUE = "true";

    public static final String FALSE = "false";

    public static final String LOG_TYPE_KEY="logType";

    public static final String ENABLED = "enabled";

    public static final String EMPTY_STRING="";

    public static final String UTF_8="UTF-8";

    public static final String SEND_MODE_EMBEDFLUME = "embedFlume";
    public static final String SEND_MODE_AVRO = "avro";
    public static final String SEND_MODE_THRIFT = "thrift";

    /**
     * Built once when the class loads, as "Java" followed by the running JVM's java.version
     * property.
     */
    public static final String JAVA_VERSION = "Java" + System.getProperty("java.version");

    public static final String FLYLOG_CONFIG_FILE = "flylog.properties";

    public static final String FLYLOG_CHANNEL_RUN = "run";
    public static final String FLYLOG_CHANNEL_CHAIN = "chain";
    public static final String FLYLOG_CHANNEL_CUSTOM = "custom";

    /**
     * Same value as the context init-parameter name that CoreListener reads.
     */
    public static final String FLYLOG_FILE_PATH = "flylog_file_path";
}
