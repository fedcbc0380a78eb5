/*
 * Turns one ConfigHolder into a complete Config: application, platform and enabled flag, a
 * LogClientConfig for each of the channels "chain", "run" and "custom", a PluginConfig for each of
 * nineteen plugin keys, and an endpoint built from the local IP. Every value goes through
 * getString, which asks the JVM holder first, then the given holder, then the default from
 * ConfigKeys. Channel and plugin settings are read under keys prefixed with the channel or plugin
 * name. The loaders in this package pass their own holder to getConfig and hand the result to
 * Config.setConfig only when its platform is not "default-platform".
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.WebToolUtils;
import com.iflytek.fsp.flylog.sdk.java.logger.config.holder.ConfigHolder;
import com.iflytek.fsp.flylog.sdk.java.logger.config.holder.ConfigHolderJvmImpl;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.FlumeException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigFactory.class);

    /**
     * Shared by every getConfig call and asked before the holder passed in, so a value it returns
     * wins over a Spring, properties or map value.
     */
    private static final ConfigHolder jvmConfigHolder = new ConfigHolderJvmImpl();

    /**
     * Builds a new Config on each call with nothing cached. Number parsing errors and a malformed
     * agent string are not caught here; they reach the loader that called it.
     */
    public static Config getConfig(ConfigHolder configHolder) {
        Config config = new Config();
        config.setApplication(getString(configHolder, ConfigKeys.APPLICATION, ConfigKeys.APPLICATION_DV));
        config.setPlatform(getString(configHolder, ConfigKeys.PLATFORM, ConfigKeys.PLATFORM_DV));
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
        // "yes" or "1", turns the SDK off instead of failing.
        config.setEnabled(Boolean.valueOf(getString(configHolder, ConfigKeys.ENABLED, ConfigKeys.ENABLED_DV)));
        // The map key is also the settings prefix, so the "run" channel reads "run.flume_agent",
        // "run.send_queue_size" and so on.
        config.getLogClientConfigMap().put("chain", getLogClientConfig(configHolder, "chain"));
        config.getLogClientConfigMap().put("run", getLogClientConfig(configHolder, "run"));
        config.getLogClientConfigMap().put("custom", getLogClientConfig(configHolder, "custom"));
        // A plugin with no settings still gets an entry, with null interceptor and content type.
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_SERVLET, getPluginConfig(configHolder, ConfigKeys.PLUGIN_SERVLET));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_SPRING_CLOUD_FEIGN_CLIENT, getPluginConfig(configHolder, ConfigKeys.PLUGIN_SPRING_CLOUD_FEIGN_CLIENT));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_JERSEY_CLIENT, getPluginConfig(configHolder, ConfigKeys.PLUGIN_JERSEY_CLIENT));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_JERSEY_CONTAIN, getPluginConfig(configHolder, ConfigKeys.PLUGIN_JERSEY_CONTAIN));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_DUBBO_SERVER, getPluginConfig(configHolder, ConfigKeys.PLUGIN_DUBBO_SERVER));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_DUBBO_CLIENT, getPluginConfig(configHolder, ConfigKeys.PLUGIN_DUBBO_CLIENT));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_AXIS_CLIENT, getPluginConfig(configHolder, ConfigKeys.PLUGIN_AXIS_CLIENT));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_DRUID, getPluginConfig(configHolder, ConfigKeys.PLUGIN_DRUID));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_BRAVE_LOCAL, getPluginConfig(configHolder, ConfigKeys.PLUGIN_BRAVE_LOCAL));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_JEDIS, getPluginConfig(configHolder, ConfigKeys.PLUGIN_JEDIS));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_SPRING_REDIS, getPluginConfig(configHolder, ConfigKeys.PLUGIN_SPRING_REDIS));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_SPRING_MONGO, getPluginConfig(configHolder, ConfigKeys.PLUGIN_SPRING_MONGO));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_MONGO3, getPluginConfig(configHolder, ConfigKeys.PLUGIN_MONGO3));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_HTTP_CLIENT, getPluginConfig(configHolder, ConfigKeys.PLUGIN_HTTP_CLIENT));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_DATASOURCE, getPluginConfig(configHolder, ConfigKeys.PLUGIN_DATASOURCE));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_SPRING_CLOUD_ZUUL, getPluginConfig(configHolder, ConfigKeys.PLUGIN_SPRING_CLOUD_ZUUL));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_ES5, getPluginConfig(configHolder, ConfigKeys.PLUGIN_ES5));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_REST_TEMPLATE, getPluginConfig(configHolder, ConfigKeys.PLUGIN_REST_TEMPLATE));
        config.getPluginConfigMap().put(ConfigKeys.PLUGIN_TOMCAT_JDBC, getPluginConfig(configHolder, ConfigKeys.PLUGIN_TOMCAT_JDBC));

        String ipv4 = WebToolUtils.getLocalIP();

        // Built after platform and application are set, because it takes their values at this
        // point.
        Annotation endpoint = new Annotation(ipv4, config.getApplication(), config.getPlatform());
        config.setEndpoint(endpoint);
        return config;
    }

    // jvm配置是最高级的配置, 总是会覆盖其他方式来源的
    private static String getString(ConfigHolder configHolder, String key, String dv) {
        // For "run.send_queue_size": a JVM value is used and logged; otherwise the holder's value;
        // otherwise dv, here "100000". Only null counts as absent, so an empty string from a
        // holder is returned as it is.
        String value = jvmConfigHolder.getString(key);
        if (value != null) {
            LOGGER.info("use the jvm parameter override for key: " + key + " value: " + value);
            return value;
        }
        value = configHolder.getString(key);
        if (value != null) {
            return value;
        }
        return dv;
    }

    /**
     * genKey("chain", "flume_agent") gives "chain.flume_agent".
     */
    private static String genKey(String prefix, String key) {
        return prefix + "." + key;
    }

    public static PluginConfig getPluginConfig(ConfigHolder configHolder, String plugin) {
        PluginConfig pluginConfig = new PluginConfig();
        pluginConfig.setContentType(
                getString(configHolder, genKey(plugin, ConfigKeys.CONTENT_TYPE), ConfigKeys.CONTENT_TYPE_DV));
        pluginConfig.setInterceptor(
                getString(configHolder, genKey(plugin, ConfigKeys.INTERCEPTOR), ConfigKeys.INTERCEPTOR_DV));
        return pluginConfig;
    }

    /**
     * Flume batch size, connect pool size and send queue size are parsed with Integer.valueOf, so
     * a non-numeric value throws NumberFormatException; the other sizes stay strings and are not
     * checked.
     */
    public static LogClientConfig getLogClientConfig(ConfigHolder configHolder, String channel) {
        LogClientConfig logClientConfig = new LogClientConfig();

        logClientConfig
                .setHostinfos(getHostInfoFromString(getString(configHolder, genKey(channel, ConfigKeys.FLUME_AGENT), ConfigKeys.FLUME_AGENT_DV)));
        logClientConfig
                .setFlumeBatchSize(Integer.valueOf(getString(configHolder, genKey(channel, ConfigKeys.FLUME_BATCH_SIZE), ConfigKeys.FLUME_BATCH_SIZE_DV)));
        logClientConfig
                .setChannelCapacity(getString(configHolder, genKey(channel, ConfigKeys.CHANNEL_CAPACITY), ConfigKeys.CHANNEL_CAPACITY_DV));
        logClientConfig
                .setChannelKeepAlive(getString(configHolder, genKey(channel, ConfigKeys.CHANNEL_KEEP_ALIVE), ConfigKeys.CHANNEL_KEEP_ALIVE_DV));
        logClientConfig.setChannelkey(channel);
        logClientConfig
                .setChannelTransactionCapacity(
                        getString(configHolder, genKey(channel, ConfigKeys.CHANNEL_TRANSCATION_CAPACITY), ConfigKeys.CHANNEL_TRANSCATION_CAPACITY_DV));
        logClientConfig
                .setChannelType(getString(configHolder, genKey(channel, ConfigKeys.CHANNEL_TYPE), ConfigKeys.CHANNEL_TYPE_DV));
        logClientConfig
                .setConnectPoolSize(Integer.valueOf(getString(configHolder, genKey(channel, ConfigKeys.CONNECT_POOL_SIZE), ConfigKeys.CONNECT_POOL_SIZE_DV)));
        logClientConfig
                .setLogSentMode(getString(configHolder, genKey(channel, ConfigKeys.LOG_SENT_MODE), ConfigKeys.LOG_SENT_MODE_DV));
        logClientConfig
                .setSendQueueSize(Integer.valueOf(getString(configHolder, genKey(channel, ConfigKeys.SEND_QUEUE_SIZE), ConfigKeys.SEND_QUEUE_SIZE_DV)));
        logClientConfig
                .setSinkBatchSize(getString(configHolder, genKey(channel, ConfigKeys.SINK_BATCH_SIZE), ConfigKeys.SINK_BATCH_SIZE_DV));
        // The default data path sits under the context class loader's root resource, e.g.
        // "/app/classes/" plus "/flylog-flume" gives "/app/classes//flylog-flume". With only jars on
        // the classpath there is no root resource, and the working directory stands in.
        URL root = Thread.currentThread().getContextClassLoader().getResource("");
        String path = root != null ? root.getPath() : System.getProperty("user.dir");
        path += ConfigKeys.FLUME_DATA_PATH_DV;
        // A configured "<channel>.flume_data_path" replaces the computed path entirely; the
        // computed one serves only as the default.
        logClientConfig
                .setFlumeDataPath(getString(configHolder, genKey(channel, ConfigKeys.FLUME_DATA_PATH), path));
        return logClientConfig;
    }


    /**
     * Parses the agent list, e.g. "hostA:4141 hostB:4141 hostA:4141" gives two HostInfo entries in
     * input order, the repeated hostA:4141 being dropped. Null or empty input, which is the
     * default, gives an empty list.
     */
    private static List<HostInfo> getHostInfoFromString(String hostString) {
        List<HostInfo> hostsList = new ArrayList<>();
        if (hostString == null || hostString.isEmpty()) {
            return hostsList;
        }
        String[] hostsString = hostString.split(" ");
        for (int i = 0; i < hostsString.length; i++) {
            String[] tmps = hostsString[i].split(":");
            // A third colon part is accepted but ignored. An empty entry, as from two spaces in a
            // row, has one part and throws here, as does "hostA" alone.
            if (tmps.length != 2 && tmps.length != 3) {
                throw new FlumeException("error flume agent config");
            }
            // A non-numeric port such as "hostA:abc" throws NumberFormatException from parseInt.
            HostInfo curHostInfo = new HostInfo(tmps[0], Integer.parseInt(tmps[1]));
            if (!contains(hostsList, curHostInfo)) {
                hostsList.add(curHostInfo);
            }
        }
        return hostsList;
    }

    /**
     * Compares identity() values across the whole list without stopping at the first match.
     */
    private static boolean contains(List<HostInfo> list, HostInfo host) {
        boolean ret = false;
        for (HostInfo hostInfo : list) {
            if (hostInfo.identity().equals(host.identity())) {
                ret = true;
            }
        }
        return ret;
    }
}
