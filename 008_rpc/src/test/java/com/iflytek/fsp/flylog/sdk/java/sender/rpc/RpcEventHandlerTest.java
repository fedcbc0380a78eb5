/*
 * Sends logs through LogClientFactory channels set up by MapConfigLoader to embedded avro and
 * thrift FlumeSource rules, then reads the Flume events they received to check headers and JSON
 * bodies. config sets the platform and application, plus the channel's agent address and send
 * mode, before a test first uses that channel. destoryAll runs after every test. The last two
 * tests cover a dead agent in a round robin and delivery of queued events on shutdown.
 */
package com.iflytek.fsp.flylog.sdk.java.sender.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.ChainLogReporter;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.CustomReporter;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.MapConfigLoader;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.EventHelper;
import com.iflytek.fsp.flylog.sdk.java.sender.embedded.FlumeSource;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flume.Event;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class RpcEventHandlerTest {

    @Rule
    public FlumeSource avro = FlumeSource.avro();
    @Rule
    public FlumeSource thrift = FlumeSource.thrift();

    @After
    public void close() {
        LogClientFactory.destoryAll();
    }

    /**
     * Keys carry the channel name as a prefix. For example, config("custom", "avro", addr) gives
     * custom.flume_agent=addr and custom.log_sent_mode=avro.
     */
    private void config(String channel, String mode, String agent) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "shop");
        map.put("application", "orders");
        map.put(channel + ".flume_agent", agent);
        map.put(channel + ".log_sent_mode", mode);
        MapConfigLoader.load(map);
    }

    @Test
    public void customLogArrivesThroughAvro() throws Exception {
        config("custom", "avro", avro.address());
        new CustomReporter("order").report(Collections.singletonMap("id", 7));

        List<Event> events = avro.take(1, 10000);
        assertEquals("order", events.get(0).getHeaders().get("logType"));
        assertEquals("shop", events.get(0).getHeaders().get("platform"));
        JSONObject log = JSON.parseObject(FlumeSource.body(events.get(0)));
        assertEquals(7, log.getJSONObject("logData").getIntValue("id"));
        assertEquals("orders", log.getString("application"));
        assertEquals(getClass().getName(), log.getString("className"));
    }

    @Test
    public void finishedSpanArrivesThroughThrift() throws Exception {
        config("chain", "thrift", thrift.address());
        Brave brave = new Brave.Builder().reporter(new ChainLogReporter()).build();
        brave.localTracer().startNewSpan("calculator", "sum");
        brave.localTracer().finishSpan();

        List<Event> events = thrift.take(1, 10000);
        assertEquals("chain", events.get(0).getHeaders().get("logType"));
        JSONObject span = JSON.parseObject(FlumeSource.body(events.get(0)));
        // The assertion expects a span started as a new trace to have its spanId equal to its
        // traceId.
        assertEquals(span.getString("spanId"), span.getString("traceId"));
        assertEquals("sum", span.getString("name"));
        assertEquals("local", span.getString("type"));
        assertNotNull(span.getLong("duration"));
        assertEquals("orders", span.getString("application"));
    }

    @Test(timeout = 30000)
    public void failedSendNeitherStopsTheQueueNorHangsDestroyAll() throws Exception {
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // round robin: the first batch goes to the dead agent, the second to the live one
        config("run", "avro", "127.0.0.1:" + deadPort + " " + avro.address());
        // This batch goes to the dead port. RpcEventHandler clears the event list in its finally
        // block even when appendBatch throws, so "lost" is dropped and the queue keeps running.
        LogClientFactory.getInstanceByChannel("run").sendLog("lost", EventHelper.getHead("run"));
        // The pause lets "lost" be taken as a batch of its own before "kept" is queued. Without
        // it, both could land in the one batch sent to the dead host.
        Thread.sleep(500);
        LogClientFactory.getInstanceByChannel("run").sendLog("kept", EventHelper.getHead("run"));
        // The 30 second test timeout fails the test if destoryAll hangs after a failed client.
        LogClientFactory.destoryAll();
        assertEquals("kept", FlumeSource.body(avro.take(1, 1000).get(0)));
    }

    @Test
    public void destroyAllDeliversWhatWasQueued() throws Exception {
        config("run", "avro", avro.address());
        for (int i = 0; i < 200; i++) {
            LogClientFactory.getInstanceByChannel("run").sendLog("line " + i, EventHelper.getHead("run"));
        }
        LogClientFactory.destoryAll();
        // The counts from two takes are summed, so the 200 events may be split between them. All
        // 200 are expected, because destoryAll has already returned.
        assertEquals(200, avro.take(200, 0).size() + avro.take(200, 100).size());
    }
}
