/*
 * Spring component that passes the Brave instance to the static dubbo server filter on
 * construction; on close it calls init with null, and the failure inside init turns server tracing
 * off.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;

import java.io.Closeable;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Initializes the dubbo server tracing filter with the Spring-managed Brave instance.
 */
@Component
public class BraveDubboServerFilter implements Closeable {

    @Autowired
    public BraveDubboServerFilter(Brave brave) {
        BraveDubboServerFilterV1.init(brave);
    }

    @Override
    public void close() throws IOException {
        BraveDubboServerFilterV1.init(null);
    }
}
