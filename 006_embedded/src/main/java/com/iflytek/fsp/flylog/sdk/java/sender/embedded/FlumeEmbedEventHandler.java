package com.iflytek.fsp.flylog.sdk.java.sender.embedded;

import com.iflytek.fsp.flylog.sdk.java.logger.clients.QueueEvent;
import com.iflytek.fsp.flylog.sdk.java.logger.config.HostInfo;
import com.iflytek.fsp.flylog.sdk.java.logger.config.LogClientConfig;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.LifecycleAware;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.flume.Event;
import org.apache.flume.agent.embedded.EmbeddedAgent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Disruptor consumer that batches queued log events and hands them to an embedded Flume agent,
 * which forwards them over Avro to one or more configured hosts.
 */
public class FlumeEmbedEventHandler implements EventHandler<QueueEvent>, LifecycleAware {

	private final static Logger LOGGER = LoggerFactory.getLogger(FlumeEmbedEventHandler.class);

	/** How long onShutdown waits for the sink to send what the channel holds. */
	private final static long SHUTDOWN_WAIT_MILLIS = 10000;

	// Embedded Agent
	private EmbeddedAgent agent;

	private LogClientConfig config = null;
	public FlumeEmbedEventHandler(LogClientConfig config){
		this.config = config;
	}

	private List<Event> eventList = new ArrayList<Event>();

	private long sendCount = 0;

	@Override
	public void onEvent(QueueEvent queueEvent, long sequence, boolean endOfBatch) throws Exception {
		eventList.add(queueEvent.getLogEvent());
		// Clears the slot's reference so the ring buffer does not keep the event alive after it
		// has been taken.
		queueEvent.setLogEvent(null);
		// Flushes at the end of each Disruptor batch or once the list reaches the configured Flume
		// batch size, so events never wait for a later publish to be sent. A batch the agent refuses
		// is dropped, so that it does not hold back the ones after it.
		if (endOfBatch|| (eventList.size()==config.getFlumeBatchSize())) {
			try {
				agent.putAll(eventList);
				sendCount += eventList.size();
				LOGGER.debug("count flume send: " + sendCount);
			} finally {
				eventList.clear();
			}
		}
	}

	/**
	 * The agent is made on the sender's thread, so that its own threads are the SDK's too.
	 */
	@Override
	public void onStart() {
		createAgent(config);
	}

	/**
	 * The queue has drained when the Disruptor halts; the agent is stopped once its sink has sent
	 * what the channel holds (the channel's ChannelSize counter is 0), or after SHUTDOWN_WAIT_MILLIS
	 * when no host takes it, and then a file channel keeps the rest for the next start.
	 */
	@Override
	public void onShutdown() {
		if (agent != null) {
			try {
				ObjectName channel = new ObjectName("org.apache.flume.channel:type=channel-agent-" + config.getChannelkey());
				long end = System.currentTimeMillis() + SHUTDOWN_WAIT_MILLIS;
				while ((Long) ManagementFactory.getPlatformMBeanServer().getAttribute(channel, "ChannelSize") > 0
						&& System.currentTimeMillis() < end) {
					Thread.sleep(100);
				}
			} catch (Exception e) {
				LOGGER.warn("Could not wait for the channel to be sent", e);
			}
			agent.stop();
		}
	}

	private void createAgent(LogClientConfig config) {
		Map<String, String> properties = new HashMap<String, String>();
		if ("memory".equals(config.getChannelType())) {
			useMemoryChannel(properties, config);
		} else {
			useFileChannel(properties, config);
		}

		List<HostInfo> hostInfo = config.getHostinfos();

		// With two or more hosts, one Avro sink per host is named sink0, sink1, ... and grouped
		// under a load-balancing processor; a single host uses sink1 with the default processor.
		if (hostInfo.size() >= 2) {
			List<String> sinks = new ArrayList<String>();
			for (int i = 0; i < hostInfo.size(); i++) {
				HostInfo server = hostInfo.get(i);
				String sinkName = "sink" + i;
				properties.put(sinkName + ".type", "avro");
				properties.put(sinkName + ".batch-size", config.getSinkBatchSize());
				properties.put(sinkName + ".hostname", server.getHostName());
				properties.put(sinkName + ".port", String.valueOf(server.getPortNumber()));
				sinks.add(sinkName);
			}
			properties.put("sinks", StringUtils.join(sinks, " "));
			properties.put("processor.type", "load_balance");

		} else {
			// An empty host list throws here.
			HostInfo sink = hostInfo.get(0);
			properties.put("sinks", "sink1");
			properties.put("sink1.type", "avro");
			properties.put("sink1.batch-size", config.getSinkBatchSize());
			properties.put("sink1.hostname", sink.getHostName());
			properties.put("sink1.port", String.valueOf(sink.getPortNumber()));

			properties.put("processor.type", "default");
		}

		// A failure to configure or start is only logged, leaving the agent possibly unstarted or
		// null, so later puts in onEvent can fail.
		try {
			agent = new EmbeddedAgent("agent-" + config.getChannelkey());
			agent.configure(properties);
			agent.start();
		} catch (Exception ex) {
			LOGGER.error("Error creating agent!", ex);

		}
	}

	private void useFileChannel(Map<String, String> properties, LogClientConfig config) {
		properties.put("channel.type", "file");
		properties.put("channel.keep-alive", config.getChannelKeepAlive());
		properties.put("channel.capacity", config.getChannelCapacity());
		properties.put("channel.transactionCapacity", config.getChannelTransactionCapacity());
		// Checkpoint and data directories sit under the data path in a subfolder named by the
		// channel key, so handlers with different keys keep separate file channels.
		properties.put("channel.checkpointDir",
				FilenameUtils.concat(FilenameUtils.concat(config.getFlumeDataPath(), config.getChannelkey()), "checkpoint"));
		properties.put("channel.dataDirs",
				FilenameUtils.concat(FilenameUtils.concat(config.getFlumeDataPath(), config.getChannelkey()), "data"));

	}

	private void useMemoryChannel(Map<String, String> properties, LogClientConfig config) {
		properties.put("channel.type", "memory");
		properties.put("channel.keep-alive", config.getChannelKeepAlive());
		properties.put("channel.capacity", config.getChannelCapacity());
		properties.put("channel.transactionCapacity", config.getChannelTransactionCapacity());
	}

}
