/*
 * Reads configuration values from the Spring Environment, looked up once when the instance is
 * built.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config.holder;

import com.iflytek.fsp.flylog.sdk.java.core.FlylogSpringContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class ConfigHolderSpringImpl implements ConfigHolder {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigHolderSpringImpl.class);
    private Environment env;

    /**
     * The Environment is fetched only here, so a holder created before the Spring context is
     * available keeps a null env for its whole life.
     */
    public ConfigHolderSpringImpl() {
        try {
            if (FlylogSpringContextUtil.getApplicationContext() != null) {
                env = FlylogSpringContextUtil.getBean(Environment.class);
            } else {
                LOGGER.info("spring uninitialized");
            }
        } catch (Exception e) {
            LOGGER.error("spring uninitialized", e);
        }
    }

    @Override
    public String getString(String key) {
        // With no Environment every key yields null, the same as an unset property.
        if (env != null) return env.getProperty(key);
        return null;
    }
}
