/*
 * Carries one log channel's Flume client settings as ConfigFactory.getLogClientConfig reads them.
 * Flume batch size, connect pool size and send queue size are held as ints that ConfigFactory has
 * already parsed. Channel capacity, keep-alive, transaction capacity, sink batch size, channel
 * type and data path stay raw strings with no checks.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

import java.util.List;

public class LogClientConfig {
    /**
     * Null until set; ConfigFactory sets a list with repeated hosts removed, empty when no
     * flume_agent value is given.
     */
    private List<HostInfo> hostinfos = null;

    //消息发送模式，默认embedFlume
    private String logSentMode;

    //连接池的大小
    private int connectPoolSize = 0;

    //flume中事件的批量大小
    private int flumeBatchSize = 0;

    //使用队列来传递日志，队列大小
    private int sendQueueSize = 0;

    //Channel的 key
    private String channelkey = "";

    //flume中对事件进行收集并发送的批量大小
    private String sinkBatchSize;

    //flume接受到事件如何存放,通道类型。file存储在本地，memory存储在内存中
    private String channelType;

    //当channel已满时，添加或删除事件的等待时间
    private String channelKeepAlive;

    //通道中存储事件的最大数目
    private String channelCapacity;

    //channel与source和sink通信时的最大事件数
    private String channelTransactionCapacity;

    //本地缓存路径
    private String flumeDataPath;

    public List<HostInfo> getHostinfos() {
        return hostinfos;
    }

    public void setHostinfos(List<HostInfo> hostinfos) {
        this.hostinfos = hostinfos;
    }

    public String getLogSentMode() {
        return logSentMode;
    }

    public void setLogSentMode(String logSentMode) {
        this.logSentMode = logSentMode;
    }

    /**
     * Zero until set; with the defaults ConfigFactory stores 5.
     */
    public int getConnectPoolSize() {
        return connectPoolSize;
    }

    public void setConnectPoolSize(int connectPoolSize) {
        this.connectPoolSize = connectPoolSize;
    }

    /**
     * Zero until set; with the defaults ConfigFactory stores 100000.
     */
    public int getSendQueueSize() {
        return sendQueueSize;
    }

    public void setSendQueueSize(int sendQueueSize) {
        this.sendQueueSize = sendQueueSize;
    }

    public String getChannelkey() {
        return channelkey;
    }

    /**
     * ConfigFactory stores the channel name here, "chain", "run" or "custom", the same string as
     * the key in Config's map.
     */
    public void setChannelkey(String channelkey) {
        this.channelkey = channelkey;
    }

    public String getSinkBatchSize() {
        return sinkBatchSize;
    }

    /**
     * Kept as text; ConfigFactory stores "500" by default without checking that it is a number.
     */
    public void setSinkBatchSize(String sinkBatchSize) {
        this.sinkBatchSize = sinkBatchSize;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelKeepAlive() {
        return channelKeepAlive;
    }

    public void setChannelKeepAlive(String channelKeepAlive) {
        this.channelKeepAlive = channelKeepAlive;
    }

    public String getChannelCapacity() {
        return channelCapacity;
    }

    public void setChannelCapacity(String channelCapacity) {
        this.channelCapacity = channelCapacity;
    }

    public String getChannelTransactionCapacity() {
        return channelTransactionCapacity;
    }

    public void setChannelTransactionCapacity(String channelTransactionCapacity) {
        this.channelTransactionCapacity = channelTransactionCapacity;
    }

    /**
     * Zero until set; with the defaults ConfigFactory stores 500.
     */
    public int getFlumeBatchSize() {
        return flumeBatchSize;
    }

    public void setFlumeBatchSize(int flumeBatchSize) {
        this.flumeBatchSize = flumeBatchSize;
    }

    /**
     * By default the classpath root, or the working directory, followed by "/flylog-flume".
     */
    public String getFlumeDataPath() {
        return flumeDataPath;
    }

    public void setFlumeDataPath(String flumeDataPath) {
        this.flumeDataPath = flumeDataPath;
    }
}
