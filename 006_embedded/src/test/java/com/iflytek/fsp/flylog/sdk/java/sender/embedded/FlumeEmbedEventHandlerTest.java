/*
 * Sends logs through LogClientFactory into embedded Flume agents that forward to one or two
 * FlumeSource rules listening on 127.0.0.1. Each test loads a config map whose keys are prefixed
 * by channel name (run, chain, custom) and sends through getInstanceByChannel. It then reads what
 * arrived with take. close calls destoryAll after every test.
 */
package com.iflytek.fsp.flylog.sdk.java.sender.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.MapConfigLoader;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.EventHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flume.Event;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlumeEmbedEventHandlerTest {

    /**
     * Two rules, each started before and stopped after every test, each on its own port.
     */
    @Rule
    public FlumeSource first = FlumeSource.avro();
    @Rule
    public FlumeSource second = FlumeSource.avro();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() {
        LogClientFactory.destoryAll();
    }

    @Test
    public void memoryAndFileChannelsDeliver() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "p");
        map.put("run.flume_agent", first.address());
        map.put("run.channel_type", "memory");
        // chain gives no channel_type but gives a data path; the checkpoint assertion below
        // expects a checkpoint directory under <root>/chain, so this channel is file-backed.
        map.put("chain.flume_agent", first.address());
        map.put("chain.flume_data_path", tmp.getRoot().getPath());
        MapConfigLoader.load(map);

        LogClientFactory.getInstanceByChannel("run").sendLog("through memory", EventHelper.getHead("run"));
        LogClientFactory.getInstanceByChannel("chain").sendLog("through file", EventHelper.getHead("chain"));

        // The two channels can deliver in either order, so bodies are keyed by the logType header,
        // which the test expects to equal the name given to EventHelper.getHead.
        List<Event> events = first.take(2, 30000);
        assertEquals(2, events.size());
        Map<String, String> bodies = new HashMap<>();
        for (Event event : events) {
            bodies.put(event.getHeaders().get("logType"), FlumeSource.body(event));
        }
        assertEquals("through memory", bodies.get("run"));
        assertEquals("through file", bodies.get("chain"));
        assertTrue(tmp.getRoot().toPath().resolve("chain").resolve("checkpoint").toFile().isDirectory());
    }

    @Test
    public void destoryAllStopsTheAgentOnceItsMemoryChannelIsSent() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "p");
        map.put("custom.flume_agent", first.address());
        map.put("custom.channel_type", "memory");
        MapConfigLoader.load(map);

        LogClientFactory.getInstanceByChannel("custom").sendLog("last words", EventHelper.getHead("order"));
        // destoryAll runs right after the send, and the event is still expected at the source
        // within one second.
        LogClientFactory.destoryAll();
        assertEquals(1, first.take(1, 1000).size());
    }

    @Test
    public void aFullChannelDropsWhatItRefusesAndTakesNewLogsOnceTheHostIsBack() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "p");
        map.put("custom.flume_agent", first.address());
        map.put("custom.channel_type", "memory");
        map.put("custom.channel_capacity", "2");
        map.put("custom.channel_transaction_capacity", "2");
        map.put("custom.sink_batch_size", "1");
        MapConfigLoader.load(map);

        // Stops the source so the agent cannot deliver while ten logs go into a memory channel of
        // capacity 2; before then restarts it on the same port.
        first.after();
        for (int i = 0; i < 10; i++) {
            LogClientFactory.getInstanceByChannel("custom").sendLog("log " + i, EventHelper.getHead("order"));
            Thread.sleep(100);
        }
        first.before();
        // At least one held log is expected once the source is back; which of the ten survive is
        // not checked.
        assertEquals(1, first.take(1, 15000).size());
        LogClientFactory.getInstanceByChannel("custom").sendLog("back", EventHelper.getHead("order"));
        String last = null;
        long end = System.currentTimeMillis() + 15000;
        // Drains one event per pass until the newest body read is back or 15 seconds pass,
        // skipping held logs that arrive first.
        while (!"back".equals(last) && System.currentTimeMillis() < end) {
            for (Event event : first.take(1, 500)) {
                last = FlumeSource.body(event);
            }
        }
        assertEquals("back", last);
    }

    @Test
    public void twoAgentsShareTheLoad() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "p");
        // Two agents separated by a space, and with sink_batch_size 1 each event is a batch of its
        // own.
        map.put("custom.flume_agent", first.address() + " " + second.address());
        map.put("custom.channel_type", "memory");
        map.put("custom.sink_batch_size", "1");
        MapConfigLoader.load(map);

        for (int i = 0; i < 10; i++) {
            LogClientFactory.getInstanceByChannel("custom").sendLog("log " + i, EventHelper.getHead("order"));
            Thread.sleep(20);
        }
        // take waits the full 15 seconds whenever first gets fewer than 10; if first got 6, second
        // is then asked for 4.
        int fromFirst = first.take(10, 15000).size();
        int fromSecond = second.take(10 - fromFirst, 15000).size();
        assertEquals(10, fromFirst + fromSecond);
        assertFalse(fromFirst == 0 || fromSecond == 0);
    }
}
