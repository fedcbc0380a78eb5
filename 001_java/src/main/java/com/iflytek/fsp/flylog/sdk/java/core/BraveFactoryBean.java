/*
 * Builds one Brave tracer the first time the "brave" bean is requested and hands it to Spring. The
 * tracer is wired to a ChainLogReporter, so each finished span goes to that reporter.
 */
package com.iflytek.fsp.flylog.sdk.java.core;

import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.ChainLogReporter;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.Reporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
public class BraveFactoryBean {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    private Brave instance = null;

    private void createInstance() {
        Reporter<SpanModel> reporter = new ChainLogReporter();
        Brave.Builder builder = new Brave.Builder().reporter(reporter);
        instance = builder.build();
    }

    @Bean(name = "brave")
    public Brave getObject() throws Exception {
        // The instance is created lazily and then reused, so repeated calls return the same
        // object.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }
}
