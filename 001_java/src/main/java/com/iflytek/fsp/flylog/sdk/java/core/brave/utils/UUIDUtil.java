package com.iflytek.fsp.flylog.sdk.java.core.brave.utils;

import com.fasterxml.uuid.EthernetAddress;
import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;

public class UUIDUtil {
    /**
     * Built once per class load; the node part comes from a local network interface, and class
     * initialization fails if that lookup throws.
     */
    private static final TimeBasedGenerator timeBasedGenerator =
            Generators.timeBasedGenerator(EthernetAddress.fromInterface());

    /**
     * Generate Time/Location based version UUID using ethernet interface (if available) for
     * determining location component.
     */
    public static String getUUIDString() {
        return timeBasedGenerator.generate().toString();
    }
}
