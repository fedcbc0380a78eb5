/*
 * Checks the Spring Redis tracing plugin against a live Redis. start loads the plugin config,
 * frees a port that no template can connect to, then builds the Spring context from
 * flylog-redis.xml. A Brave built by brave() appends each reported span to the shared spans queue.
 * clear() empties that queue before every test, so each test polls only its own spans, in the
 * order they were reported.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.spring.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.core.brave.plugin.base.SpanInterceptor;
import com.iflytek.fsp.flylog.sdk.java.logger.config.MapConfigLoader;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.data.redis.core.RedisOperations;

/**
 * Needs a Redis on 127.0.0.1, port -Dredis.port (6390 unless given); .ci/run starts one.
 */
public class RedisTemplateAopTest {

    /** Drops the spans of delete. */
    public static class DropDelete implements SpanInterceptor {
        /**
         * Returns false only for spans named delete; interceptorDropsTheSpan expects such a span
         * never to reach the queue, while every other name passes.
         */
        @Override
        public boolean intercept(SpanModel span) {
            return !"delete".equals(span.getName());
        }
    }

    /**
     * Static so brave() and the tests share it; poll returns null when the queue is empty, so a
     * missing span fails the test at the getName call.
     */
    private static final BlockingQueue<SpanModel> spans = new LinkedBlockingQueue<>();
    private static ClassPathXmlApplicationContext ctx;

    public static Brave brave() {
        return new Brave.Builder().reporter(spans::add).build();
    }

    @BeforeClass
    public static void start() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("platform", "shop");
        // The config is loaded before the context is built, and the interceptor is named by its
        // class name.
        map.put("plugin.spring.redis.interceptor", DropDelete.class.getName());
        MapConfigLoader.load(map);
        // The socket is closed at once, so nothing listens on the port published as dead.port;
        // failedCallRecordsTheErrorAndReachesTheCaller expects a connection failure there.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("dead.port", String.valueOf(socket.getLocalPort()));
        }
        ctx = new ClassPathXmlApplicationContext("flylog-redis.xml");
    }

    @AfterClass
    public static void stop() {
        ctx.close();
    }

    @Before
    public void clear() {
        spans.clear();
    }

    @SuppressWarnings("unchecked")
    private static RedisOperations<String, String> template(String name) {
        return ctx.getBean(name, RedisOperations.class);
    }

    @Test
    public void templateCallGivesARedisClientSpan() {
        RedisOperations<String, String> template = template("redisTemplate");
        template.opsForValue().set("fruit", "apple");
        assertTrue(template.hasKey("fruit"));

        // The test expects opsForValue to report the first span and hasKey the second, with none
        // between them for set.
        assertEquals("opsForValue", spans.poll().getName());
        SpanModel span = spans.poll();
        assertEquals("hasKey", span.getName());
        assertEquals("redis", span.getType());
        // The expected text is ["\"fruit\""]: a JSON array with one string, the key fruit wrapped
        // in its own quotes.
        assertEquals("[\"\\\"fruit\\\"\"]", span.getParam());
        assertEquals("127.0.0.1", span.getSa().getIpv4());
        assertEquals(Integer.valueOf(Integer.getInteger("redis.port", 6390)), span.getSa().getPort());
        assertEquals("third", span.getSa().getType());
        assertNotNull(span.getCs());
        assertNotNull(span.getCr());
    }

    @Test
    public void interceptorDropsTheSpan() {
        RedisOperations<String, String> template = template("redisTemplate");
        template.delete("fruit");
        assertFalse(template.hasKey("fruit"));
        assertEquals("hasKey", spans.poll().getName());
        assertTrue(spans.isEmpty());
    }

    @Test
    public void failedCallRecordsTheErrorAndReachesTheCaller() {
        try {
            template("deadTemplate").hasKey("fruit");
            // fail throws AssertionError, which the catch below does not take, so a call that
            // returns normally fails the test.
            fail();
        } catch (RedisConnectionFailureException e) {
            SpanModel span = spans.poll();
            assertEquals("hasKey", span.getName());
            // The same exception that reached the caller supplies the span's error text.
            assertEquals(e.getMessage(), span.getError());
            assertTrue(span.getErrorStack().contains("RedisConnectionFailureException"));
            assertNotNull(span.getCr());
        }
    }
}
