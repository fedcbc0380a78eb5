/*
 * Drives asyncInvoke and asyncMultiInvokes of a BaseApp subclass under Robolectric against one
 * GatewayStub, started once per class for app-1, secret-1 and RELEASE. Fastjson maps the gateway's
 * JSON echo of each request into Echo. EchoCallback records which callbacks ran, in order, and
 * whether each ran on the main thread. invoke starts a call and pumps the main looper until a
 * terminal callback has stored its value. Two tests skip the gateway and open a raw local socket
 * that answers with a cut-short body or not at all.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.iflytek.fsp.shield.android.sdk.constant.SdkConstant;
import com.iflytek.fsp.shield.android.sdk.enums.Method;
import com.iflytek.fsp.shield.android.sdk.enums.ParamPosition;
import com.iflytek.fsp.shield.gateway.GatewayStub;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls through a BaseApp subclass, under Robolectric, against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {

    /** The gateway's JSON echo of a request. */
    public static class Echo {
        /**
         * Public fields so the echo JSON maps onto them by name; each map in parts holds a
         * content-disposition entry and a content entry.
         */
        public String method;
        public String path;
        public String body;
        public Map<String, String> query;
        public Map<String, String> headers;
        public Map<String, String> form;
        public List<Map<String, String>> parts;
    }

    static class ShopApp extends BaseApp {
        /**
         * The secret is a parameter so one test can sign with a wrong one; appId and stage match
         * the gateway's.
         */
        ShopApp(int port, String appSecret) {
            host = "127.0.0.1";
            httpPort = port;
            appId = "app-1";
            this.appSecret = appSecret;
            stage = "RELEASE";
            publicKey = GatewayStub.publicKey();
            apiClient = new ApiClient();
        }
    }

    /** Keeps the callbacks in order; "!" marks one that ran off the main thread. */
    static class EchoCallback implements ApiCallback<Echo> {
        final List<String> calls = new ArrayList<>();
        Echo echo;
        ApiResponse response;
        Exception exception;

        private void call(String name) {
            // Looper.myLooper is null on a thread without a looper, which also counts as off the
            // main thread.
            calls.add(Looper.myLooper() == Looper.getMainLooper() ? name : name + "!");
        }

        public void onDownloadProgress(ApiProgress progress) {
            // Only the first progress is recorded, so an expected list holds at most one progress
            // however many chunks arrive.
            if (!calls.contains("progress")) {
                call("progress");
            }
        }

        public void onHttpDone() {
            call("done");
        }

        public void onSuccess(ApiResponse apiResponse, Echo echo) {
            this.echo = echo;
            call("success");
        }

        public void onFailed(ApiResponse apiResponse) {
            response = apiResponse;
            call("failed");
        }

        public void onException(Exception exception) {
            this.exception = exception;
            call("exception");
        }

        boolean finished() {
            // onHttpDone and progress never end the wait; a success with a null echo would not end
            // it either, leaving invoke to its ten-second limit.
            return echo != null || response != null || exception != null;
        }
    }

    private static GatewayStub gateway;

    @BeforeClass
    public static void start() throws IOException {
        gateway = new GatewayStub("app-1", "secret-1", "RELEASE");
        gateway.start(0);
    }

    @AfterClass
    public static void stop() throws IOException {
        gateway.stop();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Returns quietly on timeout, so a stuck call shows up as a failed assertion afterwards.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what was posted to the main looper, where the callbacks are expected to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static EchoCallback invoke(BaseApp app, ApiRequest request) throws InterruptedException {
        EchoCallback callback = new EchoCallback();
        app.asyncInvoke(request, callback, "tag");
        idleUntil(callback::finished);
        return callback;
    }

    private static ApiRequest request(Method method, String path, int authType) {
        // Every request uses scheme HTTP and group group-1, which the signed GET checks in
        // S-Auth-GroupId.
        return new ApiRequest("HTTP", method, path, authType, "group-1");
    }

    @Test
    public void signedGetGivesProgressDoneAndSuccessOnTheMainThread() throws Exception {
        ApiRequest request = request(Method.GET, "/shop/[id]", SdkConstant.AUTH_TYPE_DEFAULT);
        request.addParam("id", "7", ParamPosition.PATH);
        request.addParam("q", "green tea", ParamPosition.QUERY);
        request.addParam("X-Note", "中文", ParamPosition.HEADER);
        EchoCallback callback = invoke(new ShopApp(gateway.getPort(), "secret-1"), request);

        // No name ends in !, so progress, done and success all ran on the main looper, in that
        // order.
        assertEquals(Arrays.asList("progress", "done", "success"), callback.calls);
        assertEquals("GET", callback.echo.method);
        assertEquals("/shop/7", callback.echo.path);
        assertEquals("green tea", callback.echo.query.get("q"));
        assertEquals("\\u4e2d\\u6587", callback.echo.headers.get("X-Note"));
        assertEquals("group-1", callback.echo.headers.get("S-Auth-GroupId"));
    }

    @Test
    public void formAndMultipartPostsArriveWhole() throws Exception {
        ShopApp app = new ShopApp(gateway.getPort(), "secret-1");
        ApiRequest form = request(Method.POST, "/orders", SdkConstant.AUTH_TYPE_DEFAULT);
        form.addParam("name", "tea", ParamPosition.FORM);
        form.addParam("count", "2", ParamPosition.FORM);
        Echo echo = invoke(app, form).echo;
        assertEquals("tea", echo.form.get("name"));
        assertEquals("2", echo.form.get("count"));

        File file = File.createTempFile("menu", ".txt");
        Files.write(file.toPath(), "tea 3".getBytes(StandardCharsets.UTF_8));
        ApiRequest multipart = request(Method.POST, "/uploads", SdkConstant.AUTH_TYPE_DEFAULT);
        // A byte[] part and a MultipartFile part; the loop below tells them apart by
        // content-disposition rather than by position.
        multipart.addParam("data", "raw bytes".getBytes(StandardCharsets.UTF_8), ParamPosition.MULTIFORM);
        multipart.addParam("menu", new MultipartFile("menu.txt", "text/plain", file), ParamPosition.MULTIFORM);
        echo = invoke(app, multipart).echo;
        assertEquals(2, echo.parts.size());
        for (Map<String, String> part : echo.parts) {
            if (part.get("content-disposition").contains("name=\"menu\"")) {
                // The MultipartFile's fileName, not the temp file's generated name, is expected as
                // the filename.
                assertTrue(part.get("content-disposition").contains("filename=\"menu.txt\""));
                assertEquals("tea 3", part.get("content"));
            } else {
                assertEquals("raw bytes", part.get("content"));
            }
        }
    }

    @Test
    public void wrongAppSecretGivesOnFailedWith401() throws Exception {
        EchoCallback callback = invoke(new ShopApp(gateway.getPort(), "wrong"),
                request(Method.GET, "/shop", SdkConstant.AUTH_TYPE_DEFAULT));
        // A 401 gives done then failed, with no progress entry.
        assertEquals(Arrays.asList("done", "failed"), callback.calls);
        assertEquals(401, callback.response.getStatusCode());
    }

    @Test
    public void encryptedFormAndBodyReachTheGatewayAndComeBackDecrypted() throws Exception {
        ShopApp app = new ShopApp(gateway.getPort(), "secret-1");
        ApiRequest form = request(Method.POST, "/secret", SdkConstant.AUTH_TYPE_ENCRYPT);
        form.addParam("name", "tea", ParamPosition.FORM);
        // The encrypted form is expected back, decrypted, as the form-encoded body name=tea.
        assertEquals("name=tea", invoke(app, form).echo.body);

        ApiRequest body = request(Method.POST, "/secret", SdkConstant.AUTH_TYPE_ENCRYPT);
        body.setBody("{\"id\":1}".getBytes(StandardCharsets.UTF_8));
        Echo echo = invoke(app, body).echo;
        assertEquals("{\"id\":1}", echo.body);
        assertTrue(echo.headers.containsKey("S-Auth-RandomKey"));
    }

    @Test
    public void multiInvokesGiveOneListInRequestOrder() throws Exception {
        // AtomicReference lets the callback hand the list to the test; it stays null until the
        // callback runs, and idleUntil waits for that.
        AtomicReference<List> responses = new AtomicReference<>();
        List<ApiRequest> requests = new ArrayList<>();
        for (String path : new String[] {"/first", "/second", "/third"}) {
            requests.add(request(Method.GET, path, SdkConstant.AUTH_TYPE_DEFAULT));
        }
        new ShopApp(gateway.getPort(), "secret-1").asyncMultiInvokes(requests, responses::set, "multi");
        idleUntil(() -> responses.get() != null);

        assertEquals(3, responses.get().size());
        for (int i = 0; i < 3; i++) {
            ApiResponse response = (ApiResponse) responses.get().get(i);
            // Each response's echoed path matches the request at the same index, so the list
            // follows request order.
            assertEquals(requests.get(i).getPath(), JSON.parseObject(new String(response.getBody(), StandardCharsets.UTF_8)).getString("path"));
        }
    }

    @Test
    public void bodyCutShortGivesDoneThenOnException() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (java.net.Socket socket = server.accept()) {
                    // Reads up to 8 KB of the request once before writing the reply.
                    socket.getInputStream().read(new byte[8192]);
                    // Declares Content-Length 100 but sends only the 7 bytes of {"path" before the
                    // socket closes, so reading the body fails.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"path\"".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            EchoCallback callback = invoke(new ShopApp(server.getLocalPort(), "secret-1"),
                    request(Method.GET, "/shop", SdkConstant.AUTH_TYPE_DEFAULT));
            // Progress and done still come first; the short body then ends in exception rather
            // than success.
            assertEquals(Arrays.asList("progress", "done", "exception"), callback.calls);
            assertTrue(callback.exception instanceof IOException);
        }
    }

    @Test
    public void cancelledCallGivesOnException() throws Exception {
        // The socket never accepts, so a connection may queue in its backlog of 50 but no reply
        // ever comes.
        try (ServerSocket silent = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            BaseApp app = new ShopApp(silent.getLocalPort(), "secret-1");
            EchoCallback callback = new EchoCallback();
            app.asyncInvoke(request(Method.GET, "/slow", SdkConstant.AUTH_TYPE_DEFAULT), callback, "slow-call");
            // Gives the call 200 ms to get under way before it is cancelled by its tag.
            Thread.sleep(200);
            app.getApiClient().cancelRequestForTag("slow-call");
            idleUntil(callback::finished);
            // A cancelled call gives done then exception, with no progress.
            assertEquals(Arrays.asList("done", "exception"), callback.calls);
            assertTrue(callback.exception instanceof IOException);
        }
    }
}
