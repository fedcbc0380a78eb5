/*
 * Serves configuration values from a Properties object. getProperty also searches the object's
 * defaults and returns null for a missing key or a value that is not a String.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config.holder;

import java.util.Properties;

/**
 * Reads settings from a loaded flylog.properties.
 */
public class ConfigHolderPropertiesImpl implements ConfigHolder {
    private final Properties properties;

    public ConfigHolderPropertiesImpl(Properties properties) {
        this.properties = properties;
    }

    @Override
    public String getString(String key) {
        return properties.getProperty(key);
    }
}
