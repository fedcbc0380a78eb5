/*
 * Runs ShopApp and ShopChat under Robolectric against a GatewayStub on a free port and prints each
 * outcome instead of asserting. Every terminal callback increments one shared counter. await pumps
 * the main looper until the counter reaches a given total or ten seconds pass. Three HTTP calls
 * are awaited first, then one chat reply, and the gateway stops in finally.
 */
package com.iflytek.fsp.shield.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;
import com.iflytek.fsp.shield.android.sdk.websocket.WebSocketCallback;
import com.iflytek.fsp.shield.gateway.GatewayStub;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ShopApp under Robolectric against the gateway stand-in and prints what came back:
 * mvn -B -pl 007_sdk test -Dtest=ShopAppExample (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAppExample {

    /**
     * Cumulative over HTTP and chat, which is why the chat wait asks for 4 rather than 1.
     */
    private final AtomicInteger answers = new AtomicInteger();

    /**
     * Success, failure and exception each count once; progress and done are ignored.
     */
    private ApiCallback<JSONObject> print(final String name) {
        return new ApiCallback<JSONObject>() {
            public void onDownloadProgress(ApiProgress progress) {
            }

            public void onHttpDone() {
            }

            public void onSuccess(ApiResponse response, JSONObject echo) {
                System.out.println(name + ": " + response.getStatusCode() + " " + echo.toJSONString());
                answers.incrementAndGet();
            }

            public void onFailed(ApiResponse response) {
                System.out.println(name + " failed: " + response.getStatusCode());
                answers.incrementAndGet();
            }

            public void onException(Exception e) {
                System.out.println(name + " threw: " + e);
                answers.incrementAndGet();
            }
        };
    }

    private void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // A timeout just returns, so missing answers show only as missing printed lines.
        while (answers.get() < count && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, which BaseAppTest shows is where the
            // callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        GatewayStub gateway = new GatewayStub("shop-app", "shop-secret", "RELEASE");
        // Started on port 0; the port it can be reached on is read back with getPort.
        gateway.start(0);
        try {
            ShopApp app = new ShopApp("127.0.0.1", gateway.getPort(), GatewayStub.publicKey());
            app.getItem("42", "zh", "绿茶", print("getItem"));
            app.createOrder("{\"item\":42,\"count\":2}", print("createOrder"));
            app.pay("1001", "9.90", print("pay"));
            await(3);

            final ShopChat chat = new ShopChat("127.0.0.1", gateway.getPort());
            chat.join("tea", new WebSocketCallback() {
                public void onOpen(Response response) {
                    // Sending waits for onOpen, so the message goes out on an open connection.
                    chat.send("is the green tea in stock?");
                }

                public void onMessage(String text) {
                    System.out.println("chat echo: " + text);
                    answers.incrementAndGet();
                }

                public void onMessage(ByteString bytes) {
                }

                public void onClosing(int code, String reason) {
                }

                public void onClosed(int code, String reason) {
                }

                // A failure also counts, so await(4) can return without any echo.
                public void onFailure(Throwable t, Response response) {
                    System.out.println("chat failed: " + t);
                    answers.incrementAndGet();
                }
            });
            await(4);
            chat.close();
        } finally {
            gateway.stop();
        }
    }
}
