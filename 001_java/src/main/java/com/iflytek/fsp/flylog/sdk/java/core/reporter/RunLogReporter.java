/*
 * Sends run logs to the "run" channel through one shared instance. When Config has reporting
 * enabled, report fills the record's source IP, application, platform and hostname in place. It
 * then serializes the record to JSON and hands it to the lazily fetched "run" LogClient with the
 * "run" header map. Delivery and configuration exceptions are logged rather than thrown.
 */
package com.iflytek.fsp.flylog.sdk.java.core.reporter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.WebToolUtils;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClient;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.EventDeliveryException;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.FlylogConfigException;
import com.iflytek.fsp.flylog.sdk.java.logger.model.RunLog;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.EventHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunLogReporter implements Reporter<RunLog> {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(RunLogReporter.class);
    /**
     * The instance is created eagerly at class load. The constructor is private, so getInstance is
     * the only way to obtain one.
     */
    protected static RunLogReporter runLogReporter = new RunLogReporter();
    private LogClient client;

    @Override
    public void report(RunLog runLog) {
        if (!Config.getConfig().isEnabled()) {
            return;
        }
        try {

            // runLog must not be null. The NullPointerException it would raise here is not caught
            // by the handlers below.
            runLog.setSourceAddr(WebToolUtils.getLocalIP());
            runLog.setApplication(Config.getConfig().getApplication());
            runLog.setPlatform(Config.getConfig().getPlatform());
            runLog.setHostname(WebToolUtils.getLocalHostname());

            String log = StringUtil.toJson(runLog);
            // While the channel has no config or hosts, the factory keeps returning null and the
            // run log is silently dropped.
            if (client == null) {
                client = LogClientFactory.getInstanceByChannel("run");
            }
            if (client != null) {
                LOGGER.debug("----------------- send run log : " + log);
                client.sendLog(log, EventHelper.getHead("run"));
            }

        } catch (EventDeliveryException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (FlylogConfigException e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    private RunLogReporter() {
    }

    public static RunLogReporter getInstance() {
        return runLogReporter;
    }
}
