/*
 * Keeps one OkHttp websocket to the gateway and wraps each outgoing message with the app id,
 * secret, stage and request info through RequestUtil. The host, port, appId, appSecret and stage
 * setters must run before connect and send, because sendRequest and checkParamNotNull read those
 * fields. connect stores the request and callback, then sendRequest builds the URL and starts the
 * socket asynchronously. The shared listener sets mWebSocket on open and clears it on close or
 * failure. It posts every event to the callback on the main thread, so each send returns false
 * until onOpen has run.
 */
package com.iflytek.fsp.shield.android.sdk.websocket;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.fsp.shield.android.sdk.base.ApiClientCreator;
import com.iflytek.fsp.shield.android.sdk.util.RequestUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 网关sdk的websocket访问工具类
 */
public class BaseWsApp {

	protected String host;
	protected int webSocketPort;
	protected String appId;//key
	protected String appSecret;//secret
	protected String stage;//请求的后端环境
	protected String publicKey;

	/**
	 * Both are replaced on each connect; the listener reads the callback when an event is
	 * delivered, so events from an earlier socket reach the newest callback.
	 */
	private ApiWsRequestInfo mWsRequestInfo;
	private WebSocketCallback mWebSocketCallback;

	/**
	 * Set only in onOpen and cleared by close or by onClosed or onFailure for that same socket; it
	 * is both the send target and the connected flag.
	 */
	private WebSocket mWebSocket;
	/**
	 * The last connect's socket from the start, so that close can cancel it before onOpen too.
	 */
	private WebSocket mConnectingWebSocket;
	/**
	 * Bound to the main looper so every WebSocketCallback method runs on the UI thread.
	 */
	private Handler mUiHandler;

	public BaseWsApp() {
		mUiHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 开启连接
	 *
	 * @param wsRequestInfo 请求参数
	 * @param tag           用于取消该请求的标识对象
	 */
	public void connect(ApiWsRequestInfo wsRequestInfo, WebSocketCallback callback, Object tag) {
		// A null request is ignored: the callback is not stored and no event is ever delivered.
		if (wsRequestInfo == null) {
			return;
		}

		mWebSocketCallback = callback;
		mWsRequestInfo = wsRequestInfo;
		sendRequest(tag);
	}

	/**
	 * websocket发送字符串数据
	 */
	public boolean send(String str) {
		// Returns false if the socket has not opened, str is null or a required field is missing;
		// otherwise it returns OkHttp's answer on whether the frame was queued. getBytes uses the
		// platform default charset.
		boolean result = false;
		if (mWebSocket != null && str != null && checkParamNotNull()) {
			String requestData = RequestUtil.buildWsRequestData(str.getBytes(), mWsRequestInfo, appSecret, appId, stage);
			result = mWebSocket.send(requestData);
		}

		return result;
	}

	/**
	 * websocket发送byte数组数据,
	 * 使用前需要新建WebSocket
	 */
	public boolean send(byte[] bytes) {
		boolean result = false;
		if (mWebSocket != null && checkParamNotNull()) {
			// The wrapped payload is a String, so it goes out as a text frame.
			String requestData = RequestUtil.buildWsRequestData(bytes, mWsRequestInfo, appSecret, appId, stage);
			result = mWebSocket.send(requestData);
		}

		return result;
	}

	/**
	 * websocket发送字节流数据,
	 * 使用前需要新建WebSocket
	 */
	public boolean send(ByteString byteString) {
		boolean result = false;
		if (mWebSocket != null && byteString != null && checkParamNotNull()) {
			// Here the wrapped payload stays a ByteString, so it goes out as a binary frame.
			ByteString requestData = RequestUtil.buildWsRequestDataToByte(byteString, mWsRequestInfo, appSecret, appId, stage);
			result = mWebSocket.send(requestData);
		}

		return result;
	}

	/**
	 * 是否保持着连接
	 */
	public boolean isConnected() {
		// This is true only from onOpen until the connection is closed or fails.
		return mWebSocket != null;
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		// a connection still opening is cancelled too, so it never opens
		if (mConnectingWebSocket != null) {
			// cancel drops the connection at once without a close handshake, and any queued
			// messages are discarded.
			mConnectingWebSocket.cancel();
			mConnectingWebSocket = null;
		}
		if (mWebSocket != null) {
			mWebSocket.cancel();
			mWebSocket = null;
		}
	}

	/**
	 * 发送请求
	 */
	private void sendRequest(Object tag) {
		// The app's current host and port are copied into the request on every connect.
		mWsRequestInfo.setHost(host);
		mWsRequestInfo.setPort(webSocketPort);
		// Path parameters are substituted into the template and the result is stored back into the
		// request.
		String realPath = RequestUtil.combinePathParam(mWsRequestInfo.getPath(), mWsRequestInfo.getPathParams());
		mWsRequestInfo.setPath(realPath);

		String url = RequestUtil.buildWsUrl(mWsRequestInfo);
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		// The tag is attached to the OkHttp request so the caller can cancel it by tag.
		Request request = requestBuilder.tag(tag).build();
		OkHttpClient client = ApiClientCreator.getOKHttpClient();
		// newWebSocket returns at once; the connection is made in the background, and listener
		// methods run on OkHttp's threads.
		mConnectingWebSocket = client.newWebSocket(request, mWebSocketListener);
	}

	/**
	 * These are the fields every send needs; publicKey and host are not checked here.
	 */
	private boolean checkParamNotNull() {
		return mWsRequestInfo != null
				&& appSecret != null
				&& appId != null
				&& stage != null;
	}

	/**
	 * One listener instance serves every socket this object starts.
	 */
	private WebSocketListener mWebSocketListener = new WebSocketListener() {
		@Override
		public void onOpen(WebSocket webSocket, final Response response) {
			super.onOpen(webSocket, response);
			// Assigned on the OkHttp thread before posting, so send works as soon as this runs,
			// even before the callback's onOpen.
			mWebSocket = webSocket;
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebSocketCallback != null) {
						mWebSocketCallback.onOpen(response);
					}
				}
			});
		}

		@Override
		public void onMessage(WebSocket webSocket, final String text) {
			super.onMessage(webSocket, text);
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebSocketCallback != null) {
						mWebSocketCallback.onMessage(text);
					}
				}
			});
		}

		@Override
		public void onMessage(WebSocket webSocket, final ByteString bytes) {
			super.onMessage(webSocket, bytes);
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebSocketCallback != null) {
						mWebSocketCallback.onMessage(bytes);
					}
				}
			});
		}

		@Override
		public void onClosing(WebSocket webSocket, final int code, final String reason) {
			super.onClosing(webSocket, code, reason);
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebSocketCallback != null) {
						mWebSocketCallback.onClosing(code, reason);
					}
				}
			});
		}

		@Override
		public void onClosed(WebSocket webSocket, final int code, final String reason) {
			super.onClosed(webSocket, code, reason);
			// Only the current socket is cleared, so a late close from a stale socket cannot
			// disconnect a newer one.
			if (mWebSocket == webSocket) {
				mWebSocket = null;
			}
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebSocketCallback != null) {
						mWebSocketCallback.onClosed(code, reason);
					}
				}
			});
		}

		@Override
		public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
			super.onFailure(webSocket, t, response);
			// Same guard as onClosed; after close has nulled the field, a failure reported for the
			// cancelled socket changes nothing.
			if (mWebSocket == webSocket) {
				mWebSocket = null;
			}
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mWebSocketCallback != null) {
						mWebSocketCallback.onFailure(t, response);
					}
				}
			});
		}
	};

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getWebSocketPort() {
		return webSocketPort;
	}

	public void setWebSocketPort(int webSocketPort) {
		this.webSocketPort = webSocketPort;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
}
