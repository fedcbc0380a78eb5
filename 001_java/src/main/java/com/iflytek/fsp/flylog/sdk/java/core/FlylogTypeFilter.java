/*
 * A Spring type filter that matches classes in the flylog SDK package only when tracing is turned
 * off. The on/off flag is decided once and cached in a static field for every later call. The flag
 * comes first from the Spring Environment property flylog.enabled. If that is absent, it comes
 * from the flylog properties config, but only when its platform is not "default-platform".
 */
package com.iflytek.fsp.flylog.sdk.java.core;

import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.config.PropertiesConfigLoader;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.ClassMetadata;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

public class FlylogTypeFilter implements TypeFilter {
    private static Boolean enable = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(FlylogTypeFilter.class);

    @Override
    public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) throws IOException {
        ClassMetadata classMetadata = metadataReader.getClassMetadata();
        // Assumes the reader factory is a SimpleMetadataReaderFactory; any other type throws
        // ClassCastException here.
        SimpleMetadataReaderFactory factory = (SimpleMetadataReaderFactory) metadataReaderFactory;
        ResourceLoader res = factory.getResourceLoader();

        if (!classMetadata.getClassName().contains("com.iflytek.fsp.flylog.sdk.java")) return false;

        // Once decided, the cached flag answers every later call; for example,
        // flylog.enabled=false makes every SDK class match.
        if (enable != null) return !enable;

        if (res instanceof ApplicationContext) {
            ApplicationContext ctx = (ApplicationContext) res;
            Environment env = ctx.getEnvironment();
            if (env.containsProperty("flylog.enabled")) {
                enable = Boolean.valueOf(env.getProperty("flylog.enabled"));
            }
        }
        if (enable == null) {
            PropertiesConfigLoader.load();
            Config config = Config.getConfig();
            String platform = config.getPlatform();
            if (!"default-platform".equals(platform)) {
                enable = config.isEnabled();
            }
        }
        // Neither source decided the flag, so nothing matches, and the next call tries both
        // sources again.
        if (enable == null) {
            LOGGER.warn("flylog.enable is not load!!!");
            return false;
        }

        return !enable;
    }
}
