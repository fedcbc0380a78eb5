/*
 * Reads configuration values from JVM system properties, returning null for unset keys.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config.holder;

public class ConfigHolderJvmImpl implements ConfigHolder {
    @Override
    public String getString(String key) {
        return System.getProperty(key);
    }
}
