/*
 * Servlet lifecycle hook that passes the web app's configured config-file path to
 * PropertiesConfigLoader at startup.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.listener;

import com.iflytek.fsp.flylog.sdk.java.logger.config.PropertiesConfigLoader;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CoreListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent sce) {
        // getInitParameter returns null when the init parameter is absent, so null is what gets
        // passed on.
        PropertiesConfigLoader.setPathFromListener(sce.getServletContext().getInitParameter("flylog_file_path"));
    }

    public void contextDestroyed(ServletContextEvent sce) {
    }

}
