/*
 * Builds a Config from a string map, with the JVM holder still taking priority, and installs it
 * only when its platform differs from "default-platform".
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

import com.iflytek.fsp.flylog.sdk.java.logger.config.holder.ConfigHolderMapImpl;

import java.util.Map;

public class MapConfigLoader {

    public static void load(Map<String, String> map) {
        Config config = ConfigFactory.getConfig(new ConfigHolderMapImpl(map));
        if (!"default-platform".equals(config.getPlatform())) {
            Config.setConfig(config);
        }
    }

}
