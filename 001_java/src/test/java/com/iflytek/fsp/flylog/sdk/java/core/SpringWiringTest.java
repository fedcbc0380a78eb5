/*
 * Checks that the flylog-spring.xml context registers the Brave bean and FlylogSpringContextUtil
 * only when the flylog.enabled system property is true. Each case resets FlylogTypeFilter's static
 * enable field by reflection, sets the property, builds the context and clears the property again.
 */
package com.iflytek.fsp.flylog.sdk.java.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;

import java.lang.reflect.Field;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringWiringTest {

    private static ClassPathXmlApplicationContext scan(String enabled) throws Exception {
        // the filter decides once per JVM; each case here is a fresh application
        Field decided = FlylogTypeFilter.class.getDeclaredField("enable");
        decided.setAccessible(true);
        // Nulling the cached decision makes the filter read flylog.enabled again for this context;
        // otherwise the first case's answer would carry over.
        decided.set(null, null);
        System.setProperty("flylog.enabled", enabled);
        try {
            return new ClassPathXmlApplicationContext("flylog-spring.xml");
        } finally {
            // Cleared in finally, even if building the context throws, so one case's setting never
            // leaks into another test.
            System.clearProperty("flylog.enabled");
        }
    }

    @Test
    public void scanGivesTheBraveBeanOnlyWhenEnabled() throws Exception {
        try (ClassPathXmlApplicationContext ctx = scan("true")) {
            assertNotNull(ctx.getBean("brave", Brave.class).localTracer());
            assertNotNull(FlylogSpringContextUtil.getApplicationContext());
        }
        try (ClassPathXmlApplicationContext ctx = scan("false")) {
            // With the filter disabled, neither type has any bean definition, so both lookups
            // return empty arrays.
            assertEquals(0, ctx.getBeanNamesForType(Brave.class).length);
            assertEquals(0, ctx.getBeanNamesForType(FlylogSpringContextUtil.class).length);
        }
    }
}
