/*
 * Loads settings from flylog.properties, then emits run logs through SLF4J, a custom "order"
 * record and a local "checkout" span. destoryAll is called last, which the tests show delivers
 * what was queued before main ends.
 */
package com.iflytek.fsp.flylog.example;

import com.iflytek.fsp.flylog.sdk.java.core.BraveFactoryBean;
import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.CustomReporter;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.PropertiesConfigLoader;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends run, custom and chain logs to the Flume agent that flylog.properties names.
 */
public class ExampleApp {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExampleApp.class);

    public static void main(String[] args) throws Exception {
        PropertiesConfigLoader.load();

        LOGGER.info("example started");
        LOGGER.warn("stock low for item {}", 42);

        new CustomReporter("order").report(Collections.singletonMap("orderId", 1001));

        Brave brave = new BraveFactoryBean().getObject();
        brave.localTracer().startNewSpan("example", "checkout");
        // Logged while the span is still open, between startNewSpan and finishSpan.
        LOGGER.info("checking out");
        brave.localTracer().finishSpan();

        LogClientFactory.destoryAll();
        LOGGER.info("example done");
    }
}
