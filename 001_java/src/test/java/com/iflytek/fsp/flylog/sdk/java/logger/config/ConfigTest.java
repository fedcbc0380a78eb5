/*
 * Tests how the SDK builds its shared static `Config` from four sources: a classpath properties
 * file, a file named by the `flylog_file_path` JVM property, JVM properties, a plain map, and a
 * Spring environment. Each test reloads or replaces that static config rather than owning a
 * private one. `clearJvmProperties` runs after every test so that the JVM-property overrides do
 * not leak between tests. Temporary files from the `TemporaryFolder` rule stand in for the
 * properties files.
 */
package com.iflytek.fsp.flylog.sdk.java.logger.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.iflytek.fsp.flylog.sdk.java.core.FlylogSpringContextUtil;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.ChainLogReporter;
import com.iflytek.fsp.flylog.sdk.java.core.reporter.CustomReporter;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.logger.clients.LogClientFactory;
import com.iflytek.fsp.flylog.sdk.java.logger.config.holder.ConfigHolderMapImpl;
import com.iflytek.fsp.flylog.sdk.java.logger.exception.FlumeException;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

public class ConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearJvmProperties() {
        // The loaders read these JVM properties on every load. Clearing both after each test keeps
        // one test's file path or application override out of the next one.
        System.clearProperty("flylog_file_path");
        System.clearProperty("application");
    }

    /**
     * Writes the text as UTF-8 into a new file that the rule deletes after the test. The returned
     * path is what gets handed to `flylog_file_path`.
     */
    private File file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void propertiesComeFromClasspathThenFilePathAndJvmValuesWin() throws Exception {
        // With no file path set, the values are expected to come from a properties file on the
        // test classpath.
        PropertiesConfigLoader.load();
        assertEquals("classpath-platform", Config.getConfig().getPlatform());
        assertEquals("classpath-app", Config.getConfig().getEndpoint().getApplication());

        // Once a file path is set, its values are expected to replace the classpath ones for both
        // keys.
        System.setProperty("flylog_file_path", file("platform=file-platform\napplication=file-app\n").getPath());
        PropertiesConfigLoader.load();
        assertEquals("file-platform", Config.getConfig().getPlatform());
        assertEquals("file-app", Config.getConfig().getApplication());

        // A JVM property is expected to override only its own key: `application` switches to
        // `jvm-app`, while `platform` keeps the file's value.
        System.setProperty("application", "jvm-app");
        PropertiesConfigLoader.load();
        assertEquals("jvm-app", Config.getConfig().getApplication());
        assertEquals("file-platform", Config.getConfig().getPlatform());

        // The new file has no `platform` key, yet the platform is expected to stay `file-platform`
        // from the previous load. It does not fall back to the classpath value.
        System.setProperty("flylog_file_path", file("application=no-platform\n").getPath());
        PropertiesConfigLoader.load();
        assertEquals("file-platform", Config.getConfig().getPlatform());
    }

    @Test
    public void mapConfigParsesFlumeAgentsAndRejectsABadOne() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "map-platform");
        // Three agents with one duplicate: exactly 2 host entries are expected, with `41415`
        // second. So the duplicate is dropped and the first-seen order is kept.
        map.put("run.flume_agent", "127.0.0.1:41414 127.0.0.1:41415 127.0.0.1:41414");
        map.put("run.log_sent_mode", "avro");
        MapConfigLoader.load(map);
        LogClientConfig run = Config.getConfig().getLogClientConfigMap().get("run");
        assertEquals(2, run.getHostinfos().size());
        assertEquals(41415, run.getHostinfos().get(1).getPortNumber());
        assertEquals("avro", run.getLogSentMode());
        // The `chain` channel was never configured, but it is expected to exist with the default
        // send mode `embedFlume`.
        assertEquals("embedFlume", Config.getConfig().getLogClientConfigMap().get("chain").getLogSentMode());

        // An agent with no port is expected to make the whole load throw `FlumeException`.
        map.put("run.flume_agent", "127.0.0.1");
        assertThrows(FlumeException.class, () -> MapConfigLoader.load(map));
    }

    @Test
    public void jarOnlyClasspathGetsADataPathInTheWorkingDirectory() {
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        // A loader with no URLs and a null parent can see no classpath resources. This makes the
        // data path fall back to `user.dir` plus `/flylog-flume`.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
        try {
            LogClientConfig run = ConfigFactory.getLogClientConfig(new ConfigHolderMapImpl(new HashMap<String, String>()), "run");
            assertEquals(System.getProperty("user.dir") + "/flylog-flume", run.getFlumeDataPath());
        } finally {
            // Restoring the saved loader in `finally` keeps later tests on the normal classpath
            // even if the assertion fails.
            Thread.currentThread().setContextClassLoader(before);
        }
    }

    /**
     * Puts the app's values in the highest-priority property source (`addFirst`), registers
     * `FlylogSpringContextUtil` as a bean, and refreshes so that bean is created. `flylog.enabled`
     * is passed as a string, as a properties file would supply it.
     */
    private static AnnotationConfigApplicationContext springApp(String enabled) {
        AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
        Map<String, Object> props = new HashMap<>();
        props.put("application", "spring-app");
        props.put("platform", "spring-platform");
        props.put("flylog.enabled", enabled);
        ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("app", props));
        ctx.register(FlylogSpringContextUtil.class);
        ctx.refresh();
        return ctx;
    }

    @Test
    public void springEnvironmentIsReadOnceTheContextIsSet() {
        // Starts from a config built from an empty map, so `spring-platform` and `enabled=false`
        // can only come from the Spring environment. Try-with-resources closes the context
        // afterwards.
        Config.setConfig(ConfigFactory.getConfig(new ConfigHolderMapImpl(new HashMap<String, String>())));
        try (AnnotationConfigApplicationContext ctx = springApp("false")) {
            assertEquals("spring-platform", Config.getConfig().getPlatform());
            assertFalse(Config.getConfig().isEnabled());
        }
    }

    @Test
    public void withoutASpringContextGetConfigReadsThePropertiesFile() throws Exception {
        Config.setConfig(ConfigFactory.getConfig(new ConfigHolderMapImpl(new HashMap<String, String>())));
        // Clears the static context field by reflection, so a context left by an earlier test
        // cannot answer. `getConfig` is then expected to read the classpath file.
        Field context = FlylogSpringContextUtil.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, null);
        assertEquals("classpath-platform", Config.getConfig().getPlatform());
    }

    @Test
    public void anEnvironmentThatSetsFlylogEnabledWinsOverTheFileReadBeforeTheContext() throws Exception {
        // First loads the config from the file with no context, then starts a context with
        // `flylog.enabled=true`. The Spring `application` value is expected to replace the file's.
        withoutASpringContextGetConfigReadsThePropertiesFile();
        try (AnnotationConfigApplicationContext ctx = springApp("true")) {
            assertEquals("spring-app", Config.getConfig().getApplication());
        }
    }

    @Test
    public void reportersWithoutFlumeAgentSendNothingAndDoNotFail() throws Exception {
        // Only `platform` is set, so no channel has a Flume agent. Both reports must return
        // without throwing, and the factory is expected to hold no client for `custom` or `chain`.
        MapConfigLoader.load(Collections.singletonMap("platform", "p"));
        new CustomReporter("order").report(Collections.singletonMap("id", 1));
        new ChainLogReporter().report(new SpanModel("t", "s", null));
        assertNull(LogClientFactory.getInstanceByChannel("custom"));
        assertNull(LogClientFactory.getInstanceByChannel("chain"));
    }
}
