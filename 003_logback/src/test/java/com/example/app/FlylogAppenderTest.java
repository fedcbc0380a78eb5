package com.example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.config.MapConfigLoader;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.TraceIdUtils;
import com.iflytek.fsp.flylog.sdk.java.sender.embedded.FlumeSource;

import java.util.HashMap;
import java.util.Map;

import org.apache.flume.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An application's class (outside the SDK's packages, whose own lines the appender leaves out)
 * logging through logback with FlylogAppender in its logback-test.xml.
 */
public class FlylogAppenderTest {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlylogAppenderTest.class);

    @Rule
    public FlumeSource avro = FlumeSource.avro();

    @Before
    public void config() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "shop");
        map.put("application", "orders");
        map.put("run.flume_agent", avro.address());
        map.put("run.log_sent_mode", "avro");
        MapConfigLoader.load(map);
    }

    @After
    public void close() {
        // Closes the clients so the next test's load builds new ones for its own source.
        LogClientFactory.destoryAll();
    }

    @Test
    public void applicationLinesArriveOnRunAndTheSdksOwnDoNot() throws Exception {
        // The trace id set on this thread must show up as the line's traceId.
        TraceIdUtils.setTraceId("trace-1");
        LOGGER.warn("order {} paid", 42);

        // the SDK logs on every send as well, and so does Flume's client on the SDK's sender thread;
        // those lines must not come back as run logs, while the lines of the other libraries in
        // this JVM (the test's Flume source) do
        JSONObject log = null;
        // Takes up to 20 events within 3 s, since the source and other libraries log too.
        for (Event event : avro.take(20, 3000)) {
            assertEquals("run", event.getHeaders().get("logType"));
            JSONObject line = JSON.parseObject(FlumeSource.body(event));
            assertFalse(line.getString("className").startsWith("com.iflytek.fsp.flylog.sdk.java"));
            assertFalse(line.getString("logger").startsWith("org.apache.flume.api"));
            if (line.getString("message").equals("order 42 paid")) {
                log = line;
            }
        }
        // If the line never arrived, log is still null here and the test fails.
        assertEquals("WARN", log.getString("level"));
        assertEquals("order 42 paid", log.getString("message"));
        assertEquals(getClass().getName(), log.getString("logger"));
        assertEquals(getClass().getName(), log.getString("className"));
        assertTrue(log.getIntValue("line") > 0);
        assertEquals("trace-1", log.getString("traceId"));
        assertEquals("orders", log.getString("application"));
    }

    @Test
    public void disabledSdkSendsNothing() throws Exception {
        Config.getConfig().setEnabled(false);
        LOGGER.warn("not sent");
        // Nothing may arrive within 1.5 s.
        assertTrue(avro.take(1, 1500).isEmpty());
    }
}
