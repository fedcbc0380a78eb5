/*
 * Keeps the Spring ApplicationContext in a static field so code outside Spring can look up beans.
 * Spring fills the field through ApplicationContextAware, and @Lazy(false) makes the bean get
 * created at startup.
 */
package com.iflytek.fsp.flylog.sdk.java.core;

import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy(false)
@Component
public class FlylogSpringContextUtil implements ApplicationContextAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlylogSpringContextUtil.class);
    private static ApplicationContext applicationContext;
    public FlylogSpringContextUtil() {
        LOGGER.info("init FlylogSpringContextUtil");
    }
    public void setApplicationContext(ApplicationContext applicationContext) {
        LOGGER.info("load spring context to FlylogSpringContextUtil");
        FlylogSpringContextUtil.applicationContext = applicationContext;
        // Config is notified only after the static field is assigned, so a lookup made during that
        // call already finds the context.
        Config.springContextSet();
    }
    public static ApplicationContext getApplicationContext() {
        if (applicationContext == null) {
            LOGGER.error("FlylogSpringContextUtil donot load application context");
        }
        return applicationContext;
    }
    public static <T> T getBean(Class<T> clazz) throws BeansException {
        // Before the context is set the field is null, so this throws NullPointerException instead
        // of logging as getApplicationContext does.
        return applicationContext.getBean(clazz);
    }
    public static Object getBean(String name) throws BeansException {
        return applicationContext.getBean(name);
    }
}
