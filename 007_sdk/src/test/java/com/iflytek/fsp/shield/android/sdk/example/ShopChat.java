/*
 * Shows a WebSocket client on BaseWsApp. The constructor fills the inherited host, WebSocket port
 * and credentials. join builds the request info for /chat/[room], fills the room path parameter
 * and connects with the tag chat, reporting through the given callback.
 */
package com.iflytek.fsp.shield.android.sdk.example;

import com.iflytek.fsp.shield.android.sdk.constant.SdkConstant;
import com.iflytek.fsp.shield.android.sdk.websocket.ApiWsRequestInfo;
import com.iflytek.fsp.shield.android.sdk.websocket.BaseWsApp;
import com.iflytek.fsp.shield.android.sdk.websocket.WebSocketCallback;

/**
 * The app's WebSocket API: ws://host:port/chat/[room].
 */
public class ShopChat extends BaseWsApp {

    public ShopChat(String host, int port) {
        this.host = host;
        this.webSocketPort = port;
        this.appId = "shop-app";
        this.appSecret = "shop-secret";
        this.stage = "RELEASE";
    }

    public void join(String room, WebSocketCallback callback) {
        ApiWsRequestInfo info = new ApiWsRequestInfo("/chat/[room]", SdkConstant.AUTH_TYPE_DEFAULT, "shop");
        info.addPathParams("room", room);
        connect(info, callback, "chat");
    }
}
