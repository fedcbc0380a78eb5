/*
 * Reusable ring slot holding one LogEvent; each enqueue overwrites the previous event.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

public class QueueEvent {
    private LogEvent logEvent;

    public LogEvent getLogEvent() {
        return logEvent;
    }

    public void setLogEvent(LogEvent logEvent) {
        this.logEvent = logEvent;
    }
}
