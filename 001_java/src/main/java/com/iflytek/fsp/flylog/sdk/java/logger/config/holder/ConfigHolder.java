/*
 * Contract for looking up a configuration value by its string key.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config.holder;

public interface ConfigHolder {
    String getString(String key);
}
