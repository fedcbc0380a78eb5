package com.iflytek.fsp.shield.android.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;
import com.iflytek.fsp.shield.gateway.GatewayStub;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ShopApp under Robolectric against the gateway stand-in and prints what came back:
 * mvn -B -pl 007_sdk test -Dtest=ShopAppExample (left out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAppExample {

    private final AtomicInteger answers = new AtomicInteger();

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

    @Test
    public void run() throws Exception {
        GatewayStub gateway = new GatewayStub("shop-app", "shop-secret", "RELEASE");
        gateway.start(0);
        try {
            ShopApp app = new ShopApp("127.0.0.1", gateway.getPort(), GatewayStub.publicKey());
            app.getItem("42", "zh", "绿茶", print("getItem"));
            app.createOrder("{\"item\":42,\"count\":2}", print("createOrder"));
            app.pay("1001", "9.90", print("pay"));
            long end = System.currentTimeMillis() + 10000;
            while (answers.get() < 3 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            gateway.stop();
        }
    }
}
