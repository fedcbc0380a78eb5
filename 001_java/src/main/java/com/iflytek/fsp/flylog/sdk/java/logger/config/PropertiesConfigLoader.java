/*
 * Reads flylog.properties as UTF-8 and installs the Config built from it when its platform differs
 * from "default-platform". The file comes from the "flylog_file_path" system property if it is
 * non-empty, otherwise from pathFromListener, otherwise from the context class loader's classpath.
 * Any failure only logs a warning and leaves the current config as it was.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

import com.alibaba.fastjson.util.IOUtils;
import com.iflytek.fsp.flylog.sdk.java.core.brave.utils.StringUtil;
import com.iflytek.fsp.flylog.sdk.java.logger.config.holder.ConfigHolderPropertiesImpl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads run one at a time because load is synchronized on the class.
 */
public class PropertiesConfigLoader {
    private static Logger LOGGER = LoggerFactory.getLogger(PropertiesConfigLoader.class);

    // 如果设置了这个path, 在未设置flylog_file_path系统属性时使用它
    private static String pathFromListener = null;

    /**
     * 加载配置文件
     */
    public static synchronized void load() {
        String path = null;
        Properties properties = new Properties();
        InputStream is = null;
        InputStreamReader reader = null;
        try {
            if (!StringUtil.isEmpty(System.getProperty("flylog_file_path"))) {
                path = System.getProperty("flylog_file_path");
            } else if (pathFromListener != null) {
                path = pathFromListener;
            }
            // An explicit path is read from the file system and a missing file throws
            // FileNotFoundException, which ends up in the catch below.
            if (path != null) {
                is = new FileInputStream(path);
                LOGGER.info("read config from path: " + path);
            } else {
                // webapps环境下, 使用当前线程的类加载器可以获取class path下的信息
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                is = cl.getResourceAsStream("flylog.properties");
                LOGGER.info("read config from path: classpath:flylog.properties");
            }
            reader = new InputStreamReader(is, "UTF-8");
            properties.load(reader);
            Config config = ConfigFactory.getConfig(new ConfigHolderPropertiesImpl(properties));
            if (!"default-platform".equals(config.getPlatform())) {
                Config.setConfig(config);
            }
        } catch (Exception e) {
            LOGGER.warn("read config failed");
            return;
        } finally {
            // Runs on every path, closing the reader before the stream it wraps.
            IOUtils.close(reader);
            IOUtils.close(is);
        }
    }


    public static String getPathFromListener() {
        return pathFromListener;
    }

    public static void setPathFromListener(String pathFromListener) {
        // Only takes effect on the next load and only while the "flylog_file_path" system property
        // is unset or empty.
        PropertiesConfigLoader.pathFromListener = pathFromListener;
    }
}
