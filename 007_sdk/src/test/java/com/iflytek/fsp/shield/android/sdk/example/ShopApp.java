/*
 * Shows an app client built on BaseApp. The constructor fills the inherited host, port,
 * credentials, stage, gateway public key and ApiClient. Each API method builds an ApiRequest, adds
 * its parameters by position and hands it to asyncInvoke with a tag naming the call. Results reach
 * the given ApiCallback.
 */
package com.iflytek.fsp.shield.android.sdk.example;

import com.iflytek.fsp.shield.android.sdk.constant.SdkConstant;
import com.iflytek.fsp.shield.android.sdk.enums.Method;
import com.iflytek.fsp.shield.android.sdk.enums.ParamPosition;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiClient;
import com.iflytek.fsp.shield.android.sdk.http.ApiRequest;
import com.iflytek.fsp.shield.android.sdk.http.BaseApp;

import java.nio.charset.StandardCharsets;

/**
 * An app's client for its gateway APIs, as a gateway's generated client code looks.
 */
public class ShopApp extends BaseApp {

    public ShopApp(String host, int port, String publicKey) {
        this.host = host;
        this.httpPort = port;
        // appId, appSecret and stage must match what the gateway was started with; ShopAppExample
        // starts it with these same three values.
        this.appId = "shop-app";
        this.appSecret = "shop-secret";
        this.stage = "RELEASE";
        this.publicKey = publicKey;
        this.apiClient = new ApiClient();
    }

    /** GET /items/[id]?lang=… with a header */
    public <T> void getItem(String id, String lang, String note, ApiCallback<T> callback) {
        // The [id] placeholder is filled from the PATH parameter of that name, so id 42 is
        // expected to arrive as /items/42.
        ApiRequest request = new ApiRequest("HTTP", Method.GET, "/items/[id]", SdkConstant.AUTH_TYPE_DEFAULT, "shop");
        request.addParam("id", id, ParamPosition.PATH);
        request.addParam("lang", lang, ParamPosition.QUERY);
        request.addParam("X-Note", note, ParamPosition.HEADER);
        asyncInvoke(request, callback, "getItem");
    }

    /** POST /orders with a JSON body */
    public <T> void createOrder(String json, ApiCallback<T> callback) {
        ApiRequest request = new ApiRequest("HTTP", Method.POST, "/orders", SdkConstant.AUTH_TYPE_DEFAULT, "shop");
        request.addParam("Content-Type", "application/json; charset=UTF-8", ParamPosition.HEADER);
        // The body bytes are UTF-8, matching the charset named in the Content-Type header.
        request.setBody(json.getBytes(StandardCharsets.UTF_8));
        asyncInvoke(request, callback, "createOrder");
    }

    /** POST /payments, encrypted both ways */
    public <T> void pay(String orderId, String amount, ApiCallback<T> callback) {
        // AUTH_TYPE_ENCRYPT relies on the publicKey passed to the constructor.
        ApiRequest request = new ApiRequest("HTTP", Method.POST, "/payments", SdkConstant.AUTH_TYPE_ENCRYPT, "shop");
        request.addParam("orderId", orderId, ParamPosition.FORM);
        request.addParam("amount", amount, ParamPosition.FORM);
        asyncInvoke(request, callback, "pay");
    }
}
