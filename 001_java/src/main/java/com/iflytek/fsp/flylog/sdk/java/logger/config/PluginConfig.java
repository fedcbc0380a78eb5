/*
 * One plugin's interceptor and content type, filled by ConfigFactory from keys such as
 * "plugin.jedis.interceptor"; both stay null when unset.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

public class PluginConfig {
    private String interceptor;
    private String contentType;

    public String getInterceptor() {
        return interceptor;
    }

    public void setInterceptor(String interceptor) {
        this.interceptor = interceptor;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
