package com.iflytek.fsp.flylog.sdk.java.logger.config;

import com.alibaba.fastjson.JSON;
import com.iflytek.fsp.flylog.sdk.java.core.FlylogSpringContextUtil;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.Annotation;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.logger.config.holder.ConfigHolderMapImpl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {
    private static Logger LOGGER = LoggerFactory.getLogger(Config.class);
    /**
     * Built from an empty map, so every value is a default and the platform is "default-platform";
     * getConfig treats that as "nothing loaded yet".
     */
    private static Config config = ConfigFactory.getConfig(new ConfigHolderMapImpl(new HashMap<>()));
    // 如果加载失败过, 以后不再尝试遍历多种方式加载配置
    private static boolean loadFail = false;
    // The config that getConfig's last search without a Spring context left in force.
    private static Config searchedWithoutContext = null;

    /**
     * Tries the Spring source first, then the properties file; each loader replaces the shared
     * config only when it yields a non-default platform.
     */
    public static Config getConfig() {
        // Once every source has failed, later calls return the disabled default without searching
        // again.
        if (loadFail) {
            return config;
        }
        // Loading is attempted only while the platform is still the default and a Spring
        // application context exists; without one only the properties file is read, once.
        if (isDefault()) {
            LOGGER.info("begin SpringConfigLoader load");
            SpringConfigLoader.load();
            if (isDefault()) {
                LOGGER.info("begin PropertiesConfigLoader load");
                PropertiesConfigLoader.load();
            }
            if (isDefault()) {
                LOGGER.info("flylog properties load fail! Will use default-properties!");
                // With no real configuration the SDK is switched off rather than run against
                // default settings.
                config.enabled = false;
                LOGGER.info("use default-config: " + JSON.toJSONString(config));
                loadFail = true;
            }
        } else if (config != searchedWithoutContext && "default-platform".equals(config.getPlatform())) {
            LOGGER.info("begin PropertiesConfigLoader load");
            PropertiesConfigLoader.load();
            if ("default-platform".equals(config.getPlatform())) {
                // Off, as after a failed search above, until a configuration takes effect.
                config.enabled = false;
            }
            searchedWithoutContext = config;
        }
        return config;
    }

    /**
     * Called once Spring has set the context: a config that getConfig read without one gives way
     * to the Environment's, as it would had the context come first.
     */
    public static void springContextSet() {
        if (config == searchedWithoutContext) {
            SpringConfigLoader.load();
        }
    }

    /**
     * Replaces the shared config for every later getConfig call; the new value is logged as JSON.
     */
    public static void setConfig(Config c) {
        config = c;
        LOGGER.info("use config: " + JSON.toJSONString(c));
    }

    private String application = null;
    private String platform = null;
    private boolean enabled = true;

    private Annotation endpoint;

    private Map<String, LogClientConfig> logClientConfigMap = new HashMap<>();
    private Map<String, PluginConfig> pluginConfigMap = new HashMap<>();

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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, LogClientConfig> getLogClientConfigMap() {
        return logClientConfigMap;
    }

    public void setLogClientConfigMap(Map<String, LogClientConfig> logClientConfigMap) {
        this.logClientConfigMap = logClientConfigMap;
    }

    public Map<String, PluginConfig> getPluginConfigMap() {
        return pluginConfigMap;
    }

    public void setPluginConfigMap(Map<String, PluginConfig> pluginConfigMap) {
        this.pluginConfigMap = pluginConfigMap;
    }

    public Annotation getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Annotation endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * True only while the platform is the default and a Spring context is available, so a missing
     * context also reads as "not default".
     */
    public static boolean isDefault() {
        return "default-platform".equals(config.getPlatform())
                && Utils.hasSpring()
                && FlylogSpringContextUtil.getApplicationContext() != null;
    }
}
