package com.iflytek.fsp.flylog.sdk.java.logger.config.holder;

import java.util.Map;

/**
 * Reads settings from a map handed in by the application.
 */
public class ConfigHolderMapImpl implements ConfigHolder {
    private final Map<String, String> map;

    public ConfigHolderMapImpl(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public String getString(String key) {
        // Returns null for a missing key. The map is not copied, so later changes to it are seen.
        return map.get(key);
    }
}
