/*
 * Keeps at most one LogClient per channel name in a static map. All methods are static
 * synchronized, so concurrent lookups for a channel create and configure a single client. A
 * channel with no config or no hosts gets null instead of a client. destoryInstance and destoryAll
 * close clients and drop them, so a later lookup builds a fresh one.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.clients;

import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.FlylogConfigException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * client 工厂 每个服务只对应有限的消息管道
 *
 */
public class LogClientFactory {
    private LogClientFactory() {
    };

    /**
     * Channels that returned null are never stored here, so their configuration is checked again
     * on each call.
     */
    private static Map<String, LogClient> logClientManage = new HashMap<String, LogClient>();

    /**
     * 根据channel加载配置 如果已存在,则直接返回 如果不存在,则创建client 未启动的client是无法使用的
     */
    public synchronized static LogClient getInstanceByChannel(String channel) throws FlylogConfigException {
        if (!logClientManage.containsKey(channel)) {
            try {
                Config config = Config.getConfig();
                // Returning null, not throwing, is how callers learn the channel is unusable.
                // Every reporter checks for null and skips sending.
                if (config == null || config.getLogClientConfigMap().get(channel) == null
                        || config.getLogClientConfigMap().get(channel).getHostinfos().isEmpty()) {
                    return null;
                } else {
                    // use disruptor client
                    DefaultLogClient client = new DefaultLogClient();
                    client.configure(config.getLogClientConfigMap().get(channel));
                    logClientManage.put(channel, client);
                }
            } catch (Exception e) {
                // Any failure here is wrapped, including a sender class that cannot be built
                // inside configure, and nothing is cached for the channel.
                throw new FlylogConfigException(e);
            }
        }

        return logClientManage.get(channel);

    }

    /**
     * 根据名称获取并关闭对应的client
     *
     * @param channel
     */
    public synchronized static void destoryInstance(String channel) {
        // The client is closed before it is removed, so its queue has drained by the time another
        // lookup can build a replacement.
        if (logClientManage.containsKey(channel)) {
            logClientManage.get(channel).close();
            logClientManage.remove(channel);
        }
    }

    /**
     * 释放所有的连接
     *
     */
    public synchronized static void destoryAll() {
        // iterate over a copy, destoryInstance removes entries from the map
        for (String channel : new ArrayList<String>(logClientManage.keySet())) {
            destoryInstance(channel);
        }
    }
}
