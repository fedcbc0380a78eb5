package com.iflytek.fsp.shield.android.sdk.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.fsp.shield.android.sdk.constant.SdkConstant;
import com.iflytek.fsp.shield.gateway.GatewayStub;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okio.ByteString;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WebSocket calls through a BaseWsApp subclass, under Robolectric, against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWsAppTest {

    /**
     * The appId and stage set here match the shared gateway, so only the appSecret passed in
     * decides whether the gateway accepts a frame.
     */
    static class ChatApp extends BaseWsApp {
        ChatApp(int port, String appSecret) {
            host = "127.0.0.1";
            webSocketPort = port;
            appId = "app-1";
            this.appSecret = appSecret;
            stage = "RELEASE";
        }

        void connect(WebSocketCallback callback) {
            ApiWsRequestInfo info = new ApiWsRequestInfo("/chat/[room]", SdkConstant.AUTH_TYPE_DEFAULT, "group-1");
            info.addPathParams("room", "tea");
            info.addQuery("user", "amy");
            connect(info, callback, "chat");
        }
    }

    /** What reached the app, in order; "!" marks a callback that ran off the main thread. */
    static class Events implements WebSocketCallback {
        final List<String> events = new CopyOnWriteArrayList<>();

        private void add(String event) {
            // Robolectric runs the test on the main looper thread, so a callback posted there runs
            // inside idle() and is stored plain. One called from another thread gets "!" and then
            // fails every equality assert below.
            events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + "!");
        }

        public void onOpen(Response response) {
            add("open");
        }

        public void onMessage(String text) {
            add("text:" + text);
        }

        public void onMessage(ByteString bytes) {
            add("bytes:" + bytes.utf8());
        }

        public void onClosing(int code, String reason) {
            add("closing:" + code + " " + reason);
        }

        /**
         * Nothing is recorded here, so the counts given to await and the indexes in the asserts
         * count only open, messages, closing and failure.
         */
        public void onClosed(int code, String reason) {
        }

        public void onFailure(Throwable t, Response response) {
            add("failure");
        }

        /**
         * Polls for up to 10 seconds. Each round runs the callbacks queued on the main looper,
         * then sleeps 10 ms so the network threads can move on. On timeout it returns quietly, and
         * the assert that follows fails instead.
         */
        void await(int count) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (events.size() < count && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    private static GatewayStub gateway;

    @BeforeClass
    public static void start() throws IOException {
        gateway = new GatewayStub("app-1", "secret-1", "RELEASE");
        // Port 0 takes a free port, and the tests read it back through getPort.
        gateway.start(0);
    }

    @AfterClass
    public static void stop() throws IOException {
        gateway.stop();
    }

    @Test
    public void messagesComeBackOnTheMainThreadUntilClosed() throws Exception {
        ChatApp app = new ChatApp(gateway.getPort(), "secret-1");
        assertFalse(app.send("too early"));

        Events callback = new Events();
        app.connect(callback);
        callback.await(1);
        assertEquals("open", callback.events.get(0));
        assertTrue(app.isConnected());

        // Each send waits for its echo before the next send, so the order of events is fixed. The
        // gateway answers in the frame kind it received. So the asserts expect the byte array to
        // come back as text and the ByteString as binary.
        assertTrue(app.send("hello"));
        callback.await(2);
        assertTrue(app.send("你好".getBytes(StandardCharsets.UTF_8)));
        callback.await(3);
        assertTrue(app.send(ByteString.encodeUtf8("bye")));
        callback.await(4);
        assertEquals("text:hello", callback.events.get(1));
        assertEquals("text:你好", callback.events.get(2));
        assertEquals("bytes:bye", callback.events.get(3));

        // isConnected and send are checked right after close with no await, so close must take
        // effect at once.
        app.close();
        assertFalse(app.isConnected());
        assertFalse(app.send("after close"));
    }

    @Test
    public void aDroppedConnectionIsNoLongerConnected() throws Exception {
        GatewayStub own = new GatewayStub("app-1", "secret-1", "RELEASE");
        own.start(0);
        ChatApp app = new ChatApp(own.getPort(), "secret-1");
        Events callback = new Events();
        app.connect(callback);
        callback.await(1);
        // Stopping this test's own server drops the open connection. The list comparison expects
        // exactly one failure and no closing callback.
        own.stop();
        callback.await(2);
        assertEquals(Arrays.asList("open", "failure"), callback.events);
        assertFalse(app.isConnected());
    }

    @Test
    public void closeBeforeTheConnectionOpensCancelsIt() throws Exception {
        ChatApp app = new ChatApp(gateway.getPort(), "secret-1");
        Events callback = new Events();
        app.connect(callback);
        // close runs before the handshake can finish, and the test expects only a failure, never
        // an open.
        app.close();
        callback.await(1);
        assertEquals(Arrays.asList("failure"), callback.events);
        assertFalse(app.isConnected());
    }

    @Test
    public void wrongAppSecretIsClosedByTheGateway() throws Exception {
        ChatApp app = new ChatApp(gateway.getPort(), "wrong");
        Events callback = new Events();
        app.connect(callback);
        // The upgrade itself is not signed, so the connection opens even with a wrong secret. The
        // first frame fails the gateway's signature check and is answered with close code 4001.
        callback.await(1);
        app.send("hello");
        callback.await(2);
        assertEquals("closing:4001 invalid signature", callback.events.get(1));
        app.close();
    }

    @Test
    public void connectingWhereNothingListensFails() throws Exception {
        int port;
        // A free port is bound and released at once, so nothing listens on it when the app
        // connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Events callback = new Events();
        new ChatApp(port, "secret-1").connect(callback);
        callback.await(1);
        assertEquals("failure", callback.events.get(0));
    }
}
