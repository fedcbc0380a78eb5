/*
 * Flume SimpleEvent that also accepts a String body, stored as its UTF-8 bytes.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import java.nio.charset.Charset;

import org.apache.flume.event.SimpleEvent;

/**
 * 队列中传递的日志事件, 即发送给flume的Event
 */
public class LogEvent extends SimpleEvent {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public void setBody(String body) {
        // A null body throws NullPointerException.
        setBody(body.getBytes(UTF_8));
    }
}
