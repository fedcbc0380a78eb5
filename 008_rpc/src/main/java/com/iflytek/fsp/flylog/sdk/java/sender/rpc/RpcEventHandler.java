package com.iflytek.fsp.flylog.sdk.java.sender.rpc;

import com.iflytek.fsp.flylog.sdk.java.logger.clients.QueueEvent;
import com.iflytek.fsp.flylog.sdk.java.logger.config.HostInfo;
import com.iflytek.fsp.flylog.sdk.java.logger.config.LogClientConfig;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.LifecycleAware;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.flume.Event;
import org.apache.flume.api.RpcClient;
import org.apache.flume.api.RpcClientConfigurationConstants;
import org.apache.flume.api.RpcClientFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disruptor consumer that batches queued log events like FlumeEmbedEventHandler, but sends each
 * batch straight to a Flume agent's RPC source through Flume's own RpcClient. With two or more
 * hosts the batches go round robin, one client per host.
 */
public abstract class RpcEventHandler implements EventHandler<QueueEvent>, LifecycleAware {

    private static final Logger LOGGER = LoggerFactory.getLogger(RpcEventHandler.class);

    private final LogClientConfig config;
    private final String clientType;
    private final RpcClient[] clients;
    private final List<Event> eventList = new ArrayList<Event>();
    private int next = 0;
    private long sendCount = 0;

    /**
     * @param clientType the RpcClientFactory client type: "default" (avro) or "thrift"
     */
    protected RpcEventHandler(LogClientConfig config, String clientType) {
        this.config = config;
        this.clientType = clientType;
        this.clients = new RpcClient[config.getHostinfos().size()];
    }

    @Override
    public void onEvent(QueueEvent queueEvent, long sequence, boolean endOfBatch) throws Exception {
        eventList.add(queueEvent.getLogEvent());
        // The ring slot is cleared once its event is in the batch, so the reused slot does not
        // keep the event alive.
        queueEvent.setLogEvent(null);
        // A batch is flushed at the Disruptor's end of batch or at the configured size. If the
        // size is 0 or less, the count check never matches after an add, so only endOfBatch
        // flushes.
        if (endOfBatch || eventList.size() == config.getFlumeBatchSize()) {
            try {
                client().appendBatch(eventList);
                sendCount += eventList.size();
                LOGGER.debug("count flume send: " + sendCount);
            } finally {
                eventList.clear();
            }
        }
    }

    /**
     * The next host's client; one that failed before is closed and made again.
     */
    private RpcClient client() {
        int index = next;
        // next moves on before the client is built or used, so a failing host does not hold the
        // following batch. With two hosts the batches go 0, 1, 0, …; with no hosts the modulo
        // throws ArithmeticException.
        next = (next + 1) % clients.length;
        // A client that is no longer active is closed and dropped, so the block below builds a
        // fresh one for this host.
        if (clients[index] != null && !clients[index].isActive()) {
            clients[index].close();
            clients[index] = null;
        }
        if (clients[index] == null) {
            HostInfo host = config.getHostinfos().get(index);
            Properties properties = new Properties();
            properties.setProperty(RpcClientConfigurationConstants.CONFIG_CLIENT_TYPE, clientType);
            // Each client gets exactly one host, aliased h1; the round robin happens here, not
            // inside Flume's client.
            properties.setProperty(RpcClientConfigurationConstants.CONFIG_HOSTS, "h1");
            properties.setProperty(RpcClientConfigurationConstants.CONFIG_HOSTS_PREFIX + "h1", host.identity());
            // The client's batch size matches the flush size, so one appendBatch holds a whole
            // batch.
            properties.setProperty(RpcClientConfigurationConstants.CONFIG_BATCH_SIZE,
                    String.valueOf(config.getFlumeBatchSize()));
            clients[index] = RpcClientFactory.getInstance(properties);
        }
        return clients[index];
    }

    @Override
    public void onStart() {
    }

    /**
     * The queue has drained when the Disruptor halts; the connections are closed.
     */
    @Override
    public void onShutdown() {
        // Hosts that never got a batch still hold null.
        for (RpcClient client : clients) {
            if (client != null) {
                client.close();
            }
        }
    }
}
