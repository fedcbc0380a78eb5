/*
 * Sends application-defined records to the "custom" channel, each reporter tagged with the logType
 * given at construction. report(Object) wraps the data in a CustomLog. It fills in the caller's
 * class and line, the config fields, the trace id and the local host, then serializes and sends
 * it. The other two overloads send a prepared CustomLog or a raw object as is. None of the three
 * touch the Config enabled flag or add fields. Every path fetches the shared client lazily and
 * logs delivery and configuration exceptions instead of throwing them.
 */
package com.iflytek.fsp.flylog.sdk.java.core.reporter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.WebToolUtils;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClient;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.EventDeliveryException;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.FlylogConfigException;
import com.iflytek.fsp.flylog.sdk.java.logger.model.CustomLog;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.EventHelper;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.TraceIdUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomReporter implements Reporter<Object> {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(CustomReporter.class);
    /**
     * 堆栈层级
     */
    private static final int STACK_INDEX = 3;
    private LogClient client;
    /**
     * Used for the header map and for the logType field of the records built by report(Object).
     */
    private String logType;

    @Override
    public void report(Object logData) {
        if (!Config.getConfig().isEnabled()) {
            return;
        }

        CustomLog customLog = new CustomLog();
        customLog.setLogType(logType);
        customLog.setApplication(Config.getConfig().getApplication());

        // The caller's class and line come from a fixed stack depth. Adding a wrapper method
        // between the caller and this call would shift the frame that gets reported.
        StackTraceElement element = getLogTrace();
        customLog.setClassName(element.getClassName());
        customLog.setLine(element.getLineNumber());
        customLog.setLogData(logData);
        customLog.setPlatform(Config.getConfig().getPlatform());
        // The timestamp is stored in microseconds, derived from the millisecond clock. For
        // example, 1500 ms becomes 1,500,000.
        customLog.setTimestamp(System.currentTimeMillis() * 1000L);
        customLog.setTraceId(TraceIdUtils.getTraceId());
        customLog.setHostname(WebToolUtils.getLocalHostname());
        customLog.setSourceAddr(WebToolUtils.getLocalIP());

        // This call sits outside the try because toJson already catches serialization failures
        // itself.
        String log = StringUtil.toJson(customLog);
        try {
            if (client == null) {
                client = LogClientFactory.getInstanceByChannel("custom");
            }
            if (client != null) {
                LOGGER.debug("----------------- send custom log : " + log);
                client.sendLog(log, EventHelper.getHead(logType));
            }
        } catch (EventDeliveryException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (FlylogConfigException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }


    /**
     * Unlike report(Object), this overload skips the enabled check and fills in nothing. The
     * headers come from the record's own logType, not this reporter's.
     */
    public void report(CustomLog customLog) {
        try {
            if (client == null) {
                client = LogClientFactory.getInstanceByChannel("custom");
            }
            if (client != null) {
                String log = StringUtil.toJson(customLog);
                LOGGER.debug("----------------- send custom log : " + log);
                client.sendLog(log, EventHelper.getHead(customLog.getLogType()));
            }
        } catch (EventDeliveryException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (FlylogConfigException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }


    /**
     * Serializes obj as given, not wrapped in a CustomLog. headers must not be null.
     */
    public void report(Object obj, Map<String, String> headers) {
        try {
            if (client == null) {
                client = LogClientFactory.getInstanceByChannel("custom");
            }
            if (client != null) {
                String log = StringUtil.toJson(obj);
                LOGGER.debug("----------------- send custom log : " + log);
                Map<String, String> map = EventHelper.getHead(logType);
                // Caller entries are added after the defaults, so a caller key replaces the header
                // of the same name built from logType.
                map.putAll(headers);
                client.sendLog(log, map);
            }
        } catch (EventDeliveryException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (FlylogConfigException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }


    public CustomReporter(String logType) {
        this.logType = logType;
    }

    /**
     * Index 3 counts down from getStackTrace itself: getStackTrace, getLogTrace, report, then
     * report's caller on typical JVMs. A shorter stack falls back to its last, outermost frame.
     */
    private StackTraceElement getLogTrace() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements.length > STACK_INDEX) {
            return stackTraceElements[STACK_INDEX];
        }
        return stackTraceElements[stackTraceElements.length - 1];
    }

}
