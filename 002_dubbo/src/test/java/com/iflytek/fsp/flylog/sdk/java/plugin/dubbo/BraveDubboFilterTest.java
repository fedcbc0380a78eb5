/*
 * Exercises the Brave Dubbo client and server filters end to end. `start` exports
 * `GreetingServiceImpl` on a free local port with the server filter and builds a proxy with the
 * client filter. Spans go from the Brave reporter into the static `spans` queue, which every test
 * reads. Test `a` must run before `initFilters` ever hands the filters a Brave, which is why
 * method order is fixed by name. `GreetingServiceImpl` records the trace-id attachment it
 * receives, so tests can check propagation across the call.
 */
package com.iflytek.fsp.flylog.sdk.java.plugin.dubbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.alibaba.dubbo.rpc.RpcContext;
import com.iflytek.fsp.flylog.sdk.java.core.brave.Brave;
import com.iflytek.fsp.flylog.sdk.java.core.brave.model.SpanModel;
import com.iflytek.fsp.flylog.sdk.java.logger.config.MapConfigLoader;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A provider and a consumer in one JVM over 127.0.0.1, direct url, no registry, both with the
 * filters. The filters are set up once per JVM, so the untraced case runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BraveDubboFilterTest {

    public interface GreetingService {
        String greet(String name);
    }

    public static class GreetingServiceImpl implements GreetingService {
        /**
         * `volatile` because the provider's thread writes it and the test thread reads it. It
         * stays null until a traced call arrives.
         */
        static volatile String receivedTraceId;

        @Override
        public String greet(String name) {
            // The client filter is expected to put the trace id here. On untraced calls the
            // attachment is absent and the field stays null.
            receivedTraceId = RpcContext.getContext().getAttachment("X-B3-TraceId");
            // The name `nobody` makes the provider throw, which lets test `c` check both error
            // recording and delivery of the exception to the consumer.
            if ("nobody".equals(name)) {
                throw new IllegalArgumentException("who?");
            }
            return "hello " + name;
        }
    }

    /**
     * Static because the filters, and the Brave feeding this queue, outlive each test instance. A
     * blocking queue lets tests wait with a timeout for spans reported on Dubbo's threads.
     */
    private static final BlockingQueue<SpanModel> spans = new LinkedBlockingQueue<>();
    private static ServiceConfig<GreetingService> service;
    private static ReferenceConfig<GreetingService> reference;
    private static GreetingService client;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        MapConfigLoader.load(Collections.singletonMap("platform", "shop"));
        // Binding to port 0 gets a free port from the OS. The socket is closed at once so Dubbo
        // can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ApplicationConfig application = new ApplicationConfig("flylog-dubbo-test");
        // Turns off Dubbo's QoS server so the test does not open another port.
        application.setQosEnable(false);
        ProtocolConfig protocol = new ProtocolConfig("dubbo", port);
        protocol.setHost("127.0.0.1");
        service = new ServiceConfig<>();
        service.setApplication(application);
        // With no registry, the provider is only reachable through the direct URL that the
        // reference uses below.
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(protocol);
        service.setInterface(GreetingService.class);
        service.setRef(new GreetingServiceImpl());
        // Each side gets only its own filter, so the client span and server span can be told
        // apart.
        service.setFilter("braveDubboServer");
        service.export();

        reference = new ReferenceConfig<>();
        reference.setApplication(application);
        reference.setInterface(GreetingService.class);
        reference.setUrl("dubbo://127.0.0.1:" + port);
        reference.setFilter("braveDubboClient");
        // A 10-second timeout leaves room for a slow first connection.
        reference.setTimeout(10000);
        client = reference.get();
    }

    @AfterClass
    public static void stop() {
        // The consumer is destroyed before the provider is unexported, so no call is left pointing
        // at a closed service.
        reference.destroy();
        service.unexport();
    }

    /** the Spring beans hand the filters the brave bean */
    private static void initFilters() {
        // Every span the filters finish is added to the shared queue. Each call builds a new
        // Brave; the filters are constructed again to take it up.
        Brave brave = new Brave.Builder().reporter(spans::add).build();
        new BraveDubboClientFilter(brave);
        new BraveDubboServerFilter(brave);
    }

    @Test
    public void a_uninitialisedFiltersPassCallsThroughUntraced() throws Exception {
        assertEquals("hello tea", client.greet("tea"));
        // No trace id is expected to reach the provider before the filters have a Brave.
        assertNull(GreetingServiceImpl.receivedTraceId);
        // Waits half a second and expects no span at all.
        assertNull(spans.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void b_callGivesClientAndServerSpansOfOneTrace() throws Exception {
        initFilters();
        assertEquals("hello tea", client.greet("tea"));

        // The two spans may arrive in either order. The client span is the one with `cs` set.
        SpanModel first = spans.poll(5, TimeUnit.SECONDS);
        SpanModel second = spans.poll(5, TimeUnit.SECONDS);
        SpanModel clientSpan = first.getCs() != null ? first : second;
        SpanModel serverSpan = first.getCs() != null ? second : first;

        assertEquals("dubbo", clientSpan.getType());
        assertEquals("greet", clientSpan.getName());
        assertNotNull(clientSpan.getCr());
        assertEquals(Integer.valueOf(port), clientSpan.getSa().getPort());
        assertEquals("127.0.0.1", clientSpan.getSa().getIpv4());
        // The client side records the arguments as a JSON array: one argument `tea` becomes
        // `["tea"]`.
        assertEquals("[\"tea\"]", clientSpan.getParam());
        assertTrue(clientSpan.getUrl().endsWith(GreetingService.class.getName()));

        assertEquals(clientSpan.getTraceId(), GreetingServiceImpl.receivedTraceId);
        assertEquals(clientSpan.getTraceId(), serverSpan.getTraceId());
        // Client and server share one span id: the server joins the span sent by the client rather
        // than opening a child.
        assertEquals(clientSpan.getSpanId(), serverSpan.getSpanId());
        assertNotNull(serverSpan.getSr());
        assertNotNull(serverSpan.getSs());
        assertEquals(Integer.valueOf(port), serverSpan.getSr().getPort());
        // The client's `cs` address is expected to be the address the server records as its caller
        // (`ca`).
        assertEquals(clientSpan.getCs().getIpv4(), serverSpan.getCa().getIpv4());
        // On the server the argument is JSON-encoded twice: `tea` becomes the string `"tea"` with
        // quotes, and that string is placed in an array.
        assertEquals("[\"\\\"tea\\\"\"]", serverSpan.getParam());
    }

    @Test
    public void c_providerExceptionIsRecordedAndReachesTheConsumer() throws Exception {
        initFilters();
        try {
            client.greet("nobody");
            fail();
        } catch (IllegalArgumentException e) {
            // The provider's exception is expected to reach the consumer unchanged, with its
            // message intact.
            assertEquals("who?", e.getMessage());
        }
        SpanModel first = spans.poll(5, TimeUnit.SECONDS);
        SpanModel second = spans.poll(5, TimeUnit.SECONDS);
        // The server span is the one with `sr` set. The provider's error is expected to be
        // recorded there.
        SpanModel serverSpan = first.getSr() != null ? first : second;
        assertEquals("who?", serverSpan.getError());
        assertTrue(serverSpan.getErrorStack().contains("IllegalArgumentException: who?"));
    }
}
