/*
 * Sends finished trace spans to the "chain" log channel. When Config has reporting enabled, report
 * stamps each span with the configured application and platform and the local hostname and IP. It
 * then serializes the span to JSON and hands it to the channel's LogClient with the "chain" header
 * map. The client is looked up lazily from LogClientFactory and kept in a field. Delivery and
 * configuration exceptions are logged, not passed to the caller.
 */
package com.iflytek.fsp.flylog.sdk.java.core.reporter;

import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.Utils;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.WebToolUtils;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClient;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.Config;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.EventDeliveryException;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.FlylogConfigException;
import com.iflytek.fsp.flylog.sdk.java.logger.utils.EventHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChainLogReporter implements Reporter<SpanModel> {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(ChainLogReporter.class);
    private LogClient client;

    @Override
    public void report(SpanModel data) {
        if (!Config.getConfig().isEnabled()) {
            return;
        }
        // This check sits before the try, so whatever it throws for a null span reaches the
        // caller.
        Utils.checkNotNull(data, "Null span");
        try {
            data.setApplication(Config.getConfig().getApplication());
            data.setPlatform(Config.getConfig().getPlatform());
            data.setHostname(WebToolUtils.getLocalHostname());
            data.setSourceAddr(WebToolUtils.getLocalIP());
            String log = StringUtil.toJson(data);

            // The factory returns null, and caches nothing, for a channel with no config or no
            // hosts. The lookup is therefore retried on every report, and spans are dropped until
            // it succeeds.
            if (client == null) {
                client = LogClientFactory.getInstanceByChannel("chain");
            }
            if (client != null) {
                LOGGER.debug("----------------- send chain log : " + log);
                // 消息标签
                client.sendLog(log, EventHelper.getHead("chain"));
            }
        } catch (EventDeliveryException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (FlylogConfigException e) {
            LOGGER.error(e.getMessage(), e);
        }

    }
}
