/*
 * Builds a Config from the Spring holder and installs it only when its platform differs from
 * "default-platform"; without Spring it logs and returns. Errors from ConfigFactory are not caught
 * here and reach the caller.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.logger.config.holder.ConfigHolderSpringImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpringConfigLoader {
    private static Logger LOGGER = LoggerFactory.getLogger(SpringConfigLoader.class);


    public static void load() {
        if (!Utils.hasSpring()) {
            LOGGER.info("Skip spring config load beacuse of no spring env。");
            return;
        }
        Config config = ConfigFactory.getConfig(new ConfigHolderSpringImpl());
        if (!"default-platform".equals(config.getPlatform())) {
            Config.setConfig(config);
        }
    }
}
