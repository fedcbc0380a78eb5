/*
 * Resolves the SpanInterceptor for a plugin name. On first use it builds the interceptor from the
 * class name in the plugin configuration and caches it in a static map shared by all callers.
 */
package com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base;

import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.config.PluginConfig;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PluginInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(PluginInterceptor.class);

    private static ConcurrentHashMap<String, SpanInterceptor> map = new ConcurrentHashMap<String, SpanInterceptor>();

    public static SpanInterceptor getInterceptor(String plugin){
        // A null plugin name throws here, since ConcurrentHashMap rejects null keys.
        SpanInterceptor value = map.get(plugin);
        if(value != null){
            return value;
        }

        PluginConfig pluginConfig = Config.getConfig().getPluginConfigMap().get(plugin);

        // A plugin with no configuration yields null and is not cached, so its configuration is
        // looked up again on every call.
        if(pluginConfig == null)
            return null;

        String interceptor = pluginConfig.getInterceptor();

        if(StringUtils.isNotBlank(interceptor)){
            try {
                Class<?> clazz = Class.forName(interceptor);
                // The class needs an accessible no-argument constructor and must implement
                // SpanInterceptor. Any failure is logged, nothing is cached and null is returned,
                // so the next call tries again.
                value = (SpanInterceptor) clazz.newInstance();
                map.put(plugin, value);
            } catch (Exception e) {
                LOGGER.error(e.getLocalizedMessage(), e);
            }
        }else{
            LOGGER.debug("拦截器的配置有误或为空！plugin：" + plugin);
        }


        return value;
    }
}
