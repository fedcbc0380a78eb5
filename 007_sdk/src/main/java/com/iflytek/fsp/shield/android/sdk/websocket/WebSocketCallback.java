/*
 * Receives websocket lifecycle events and messages, each posted by BaseWsApp to the main thread
 * after the matching OkHttp listener event.
 */
package com.iflytek.fsp.shield.android.sdk.websocket;

import okhttp3.Response;

import okio.ByteString;

/**
 * WebSocket连接回调
 */
public interface WebSocketCallback {

	void onOpen(Response response);

	void onMessage(String text);

	void onMessage(ByteString bytes);

	void onClosing(int code, String reason);

	void onClosed(int code, String reason);

	void onFailure(Throwable t, Response response);
}
