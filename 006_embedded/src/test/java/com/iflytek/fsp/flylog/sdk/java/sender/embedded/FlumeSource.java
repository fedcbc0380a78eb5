package com.iflytek.fsp.flylog.sdk.java.sender.embedded;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flume.Channel;
import org.apache.flume.Context;
import org.apache.flume.Event;
import org.apache.flume.Transaction;
import org.apache.flume.channel.ChannelProcessor;
import org.apache.flume.channel.MemoryChannel;
import org.apache.flume.channel.ReplicatingChannelSelector;
import org.apache.flume.conf.Configurables;
import org.apache.flume.source.AbstractSource;
import org.apache.flume.source.AvroSource;
import org.apache.flume.source.ThriftSource;
import org.junit.rules.ExternalResource;

/**
 * A real Flume source (avro or thrift) on 127.0.0.1 writing into a memory channel that the test reads.
 */
public class FlumeSource extends ExternalResource {

    private final AbstractSource source;
    private final MemoryChannel channel = new MemoryChannel();
    private int port;

    private FlumeSource(AbstractSource source) {
        this.source = source;
    }

    public static FlumeSource avro() {
        return new FlumeSource(new AvroSource());
    }

    public static FlumeSource thrift() {
        return new FlumeSource(new ThriftSource());
    }

    @Override
    protected void before() throws Exception {
        // started again, it takes its old port
        if (port == 0) {
            // A free port is found by binding port 0, then the socket is closed before the source
            // binds the port itself.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("capacity", "10000");
        properties.put("transactionCapacity", "1000");
        Configurables.configure(channel, new Context(properties));
        ReplicatingChannelSelector selector = new ReplicatingChannelSelector();
        selector.setChannels(Collections.<Channel>singletonList(channel));
        // A replicating selector over a single channel puts every event the source receives into
        // that channel.
        source.setChannelProcessor(new ChannelProcessor(selector));
        properties.clear();
        properties.put("bind", "127.0.0.1");
        properties.put("port", String.valueOf(port));
        Configurables.configure(source, new Context(properties));
        channel.start();
        source.start();
    }

    @Override
    protected void after() {
        // The source stops before the channel it writes into.
        source.stop();
        channel.stop();
    }

    /** host:port, as a flume_agent entry */
    public String address() {
        return "127.0.0.1:" + port;
    }

    /** The events that arrive until there are n of them, or the time is up. */
    public List<Event> take(int n, long millis) throws InterruptedException {
        List<Event> events = new ArrayList<>();
        long end = System.currentTimeMillis() + millis;
        // Returns fewer than n events, possibly none, once the time runs out; each pass that finds
        // the channel empty sleeps 50 ms.
        while (events.size() < n && System.currentTimeMillis() < end) {
            Transaction tx = channel.getTransaction();
            tx.begin();
            Event event = channel.take();
            // Committing after take removes the event from the channel, so a later take does not
            // return it again.
            tx.commit();
            tx.close();
            if (event == null) {
                Thread.sleep(50);
            } else {
                events.add(event);
            }
        }
        return events;
    }

    public static String body(Event event) {
        return new String(event.getBody(), StandardCharsets.UTF_8);
    }
}
