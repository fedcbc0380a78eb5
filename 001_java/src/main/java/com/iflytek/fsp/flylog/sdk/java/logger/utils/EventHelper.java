/*
 * Builds the common header map attached to a log event from the log type, current time and global
 * Config.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.utils;

import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;

import java.util.HashMap;
import java.util.Map;

public class EventHelper {

    private EventHelper() {
    }

    /**
     * 获取head
     */
    public static Map<String, String> getHead(String logType) {
        // A new HashMap is made on each call, so callers can add entries without affecting other
        // events.
        Map<String, String> head = new HashMap<>();
        head.put(ConstParams.LOG_TYPE_KEY, logType);
        // Milliseconds since the epoch, taken at the moment this method runs.
        head.put(ConstParams.TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
        head.put("application", Config.getConfig().getApplication());
        head.put("platform", Config.getConfig().getPlatform());
        return head;
    }

}
