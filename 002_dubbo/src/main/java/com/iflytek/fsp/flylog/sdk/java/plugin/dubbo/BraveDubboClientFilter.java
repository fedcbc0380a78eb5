/*
 * Spring component that hands the application's Brave instance to the static dubbo client filter
 * when it is constructed; on close it calls init with null, and the failure inside init turns
 * client tracing off.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;

import java.io.Closeable;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Initializes the dubbo client tracing filter with the Spring-managed Brave instance.
 */
@Component
public class BraveDubboClientFilter implements Closeable {

    @Autowired
    public BraveDubboClientFilter(Brave brave) {
        BraveDubboClientFilterV1.init(brave);
    }

    @Override
    public void close() throws IOException {
        BraveDubboClientFilterV1.init(null);
    }
}
