package com.example.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.CustomReporter;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.MapConfigLoader;
import com.iflytek.fsp.flylog.sdk.java.sender.embedded.FlumeSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * A batch program with FlylogAppender on its root logger and no run channel, in a JVM of its own
 * (the build forks one per test class): it reports two custom logs through avro and ends with
 * destoryAll, while Flume logs on the SDK's sender thread.
 */
public class DestroyAllTest {

    @Rule
    public FlumeSource avro = FlumeSource.avro();

    @Test
    public void destoryAllEndsWhileTheSenderLogsAndSendsWhatWasQueued() throws Exception {
        // the test's own Flume source stands for an agent in another process: the line it logs on
        // a new connection would wait for destoryAll like any application thread's, and hold the send
        ((Logger) LoggerFactory.getLogger("org.apache.avro")).setLevel(Level.WARN);
        Map<String, String> map = new HashMap<>();
        map.put("platform", "shop");
        // Only the custom channel has an agent, so there is no run channel.
        map.put("custom.flume_agent", avro.address());
        map.put("custom.log_sent_mode", "avro");
        MapConfigLoader.load(map);
        new CustomReporter("job").report(Collections.singletonMap("step", 1));
        new CustomReporter("job").report(Collections.singletonMap("step", 2));

        Thread destroy = new Thread(LogClientFactory::destoryAll);
        // A daemon thread, so a hanging destoryAll cannot keep the JVM alive after the failure.
        destroy.setDaemon(true);
        destroy.start();
        // The 15 s bound turns a hang into a failed assertion.
        destroy.join(15000);
        assertFalse("destoryAll hangs", destroy.isAlive());
        // Both reports, queued before destoryAll, must still arrive.
        assertEquals(2, avro.take(2, 1000).size());
    }
}
