/*
 * Holds the host, ports, credentials, stage and public key shared by the SDK's requests, and runs
 * every request through one pipeline. handleRequest sets the host and port, encrypts the request
 * when its auth type asks for it, and signs it through RequestUtil; then ApiClient sends it.
 * Responses come back through wrapper callbacks that decrypt them with handleResponse before
 * passing them on. The public typed asyncInvoke also turns the body into the callback's type
 * argument with fastjson. asyncMultiInvokes starts several requests at once and uses a semaphore
 * and a background thread to deliver all the results together, in request order.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import com.alibaba.fastjson.JSON;
import com.iflytek.fsp.shield.android.sdk.constant.SdkConstant;
import com.iflytek.fsp.shield.android.sdk.util.CryptoUtils;
import com.iflytek.fsp.shield.android.sdk.util.RequestUtil;
import com.iflytek.fsp.shield.android.sdk.util.Util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 定义与后台请求的最基本的行为
 *
 */
public class BaseApp {

	/** 服务器HOST */
	protected String host;
	/**
	 * handleRequest picks the port from the request scheme: "HTTP" uses httpPort and "HTTPS" uses
	 * httpsPort. Any other scheme keeps the request's own port.
	 */
	protected int httpPort;
	protected int httpsPort;

	/** 请求公共信息-应用号 */
	protected String appId;
	/** 请求公共信息-应用秘钥 */
	protected String appSecret;
	/** 应用所属环境 */
	protected String stage;
	/** 加密公钥 */
	protected String publicKey;

	/**
	 * If this is unset, the NullPointerException from api is caught in asyncInvoke and reported
	 * through onException.
	 */
	protected ApiClient apiClient;

	/**
	 * 异步,最基础的请求
	 * 
	 * @param apiRequest
	 * @param callback
	 * @param tag
	 */
	public <T> void asyncInvoke(final ApiRequest apiRequest, final ApiCallback<T> callback, Object tag) {
		// A null request returns at once and no callback is called.
		if (null == apiRequest)
			return;
		try {
			handleRequest(apiRequest);
			// Exceptions thrown here while preparing or enqueuing reach onException through the
			// catch below, on the caller's thread rather than the main thread.
			apiClient.api(apiRequest, new ICallback() {
				@Override
				public void onDownloadProgress(ApiProgress apiProgress) {
					if (callback != null) {
						callback.onDownloadProgress(apiProgress);
					}
				}

				@Override
				public void onHttpDone() {
					if (callback != null) {
						callback.onHttpDone();
					}
				}

				// Decryption and conversion run inside the main-thread callback. If either fails,
				// the caller gets onHttpDone followed by onException, and onSuccess is not called.
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(ApiResponse apiResponse) {
					if (callback != null) {
						T t = null;
						try {
							// 处理响应(解密)
							apiResponse = handleResponse(apiResponse, apiRequest.getAuthType());
							// 取body转为T类型
							t = (T) convertResponse(apiResponse);
						} catch (Exception e) {
							callback.onException(e);
							return;
						}
						callback.onSuccess(apiResponse, t);
					}
				}

				@Override
				public void onFailed(ApiResponse apiResponse) {
					if (callback != null) {
						try {
							// 处理响应(解密)
							apiResponse = handleResponse(apiResponse, apiRequest.getAuthType());
						} catch (Exception e) {
							callback.onException(e);
							return;
						}
						callback.onFailed(apiResponse);
					}
				}

				@Override
				public void onException(Exception e) {
					if (callback != null) {
						callback.onException(e);
					}
				}

				/**
				 * 获取body
				 */
				private Object convertResponse(ApiResponse apiResponse) {
					byte[] body = apiResponse.getBody();

					// Reads T from the callback's class. This works only when the class directly
					// implements ApiCallback with a concrete type as its first interface, for
					// example an anonymous new ApiCallback<User>(){}. Otherwise the cast or the
					// index fails and the failure ends in onException.
					ParameterizedType parameterizedType = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
					Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
					Type type = actualTypeArguments[0]; // 只取第一个范型

					Object response = null;
					Charset charset = apiResponse.getCharset();
					if (charset == null) {
						charset = Charset.forName("UTF-8");
					}
					String text = new String(body, charset);
					if (apiResponse.getContentType() != null && apiResponse.getContentType().contains("json")) {
						response = JSON.parseObject(text, type);
					} else {
						// A body that is not JSON is first made into a JSON string literal, so
						// with T as String the text hello becomes "\"hello\"" and parses back to
						// hello.
						response = JSON.parseObject(JSON.toJSONString(text), type);
					}
					return response;
				}
			}, tag);
		} catch (Exception e) {
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/**
	 * 多路请求
	 * 
	 * @param apiRequests
	 * @param multiApiCallback
	 * @param tag
	 */
	public void asyncMultiInvokes(final List<ApiRequest> apiRequests, final MultiApiCallback multiApiCallback, Object tag) {
		// A null or empty list returns without calling multiApiCallback.
		if (apiRequests == null || apiRequests.size() == 0) {
			return;
		}

		// Results are written by callbacks on the main thread and read by the waiting thread. Each
		// release followed by the matching acquire makes those writes visible to the reader.
		final Map responseMap = new HashMap<Integer, Object>(apiRequests.size());
		// Starts with zero permits; each request, including a null one, releases exactly one.
		final Semaphore semap = new Semaphore(0);

		for (int i = 0; i < apiRequests.size(); i++) {
			asyncInvoke(apiRequests.get(i), i, responseMap, semap, tag);
		}

		if (multiApiCallback != null) {
			// The wait happens on a separate thread because the releases come from callbacks
			// posted to the main looper, so blocking the main thread here would stop them from
			// ever running.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < apiRequests.size(); i++) {
						// Example: with three requests, the thread blocks until the third release,
						// in whatever order the requests finish.
						semap.acquireUninterruptibly();
					}

					List list = new ArrayList();
					for (int i = 0; i < apiRequests.size(); i++) {
						// Each entry is an ApiResponse or an Exception, or null where the request
						// was null.
						list.add(responseMap.get(i));
					}

					// onResponses runs on this background thread, not on the main thread.
					multiApiCallback.onResponses(list);
				}
			});
			thread.start();
		}
	}

	private void asyncInvoke(ApiRequest apiRequest, final int index, final Map responseMap, final Semaphore semap, Object tag) {
		// a null request gives null in the list
		if (apiRequest == null) {
			semap.release();
			return;
		}
		final Integer key = index;
		// Calls the untyped overload, so each result is stored as the decrypted ApiResponse or the
		// Exception, with no body conversion.
		asyncInvoke(apiRequest, new ICallback() {

			@Override
			public void onDownloadProgress(ApiProgress progress) {
			}

			@Override
			public void onSuccess(ApiResponse apiResponse) {
				responseMap.put(key, apiResponse);
				semap.release();
			}

			@Override
			public void onFailed(ApiResponse apiResponse) {
				responseMap.put(key, apiResponse);
				semap.release();
			}

			@Override
			public void onException(Exception e) {
				responseMap.put(key, e);
				semap.release();
			}

			@Override
			public void onHttpDone() {
			}
		}, tag);
	}

	/**
	 * 异步, 不需要转化对象
	 * 
	 * @param apiRequest
	 * @param callback
	 * @param tag
	 */
	private void asyncInvoke(final ApiRequest apiRequest, final ICallback callback, Object tag) {
		// The multi-request helper already skips null requests, so this guard matters only for
		// direct callers.
		if (null == apiRequest)
			return;
		try {
			handleRequest(apiRequest);
			apiClient.api(apiRequest, new ICallback() {
				@Override
				public void onDownloadProgress(ApiProgress apiProgress) {
					if (callback != null) {
						callback.onDownloadProgress(apiProgress);
					}
				}

				@Override
				public void onHttpDone() {
					if (callback != null) {
						callback.onHttpDone();
					}
				}

				@Override
				public void onSuccess(ApiResponse apiResponse) {
					if (callback != null) {
						// 处理响应(解密)
						try {
							apiResponse = handleResponse(apiResponse, apiRequest.getAuthType());
						} catch (Exception e) {
							callback.onException(e);
							return;
						}
						callback.onSuccess(apiResponse);
					}
				}

				@Override
				public void onFailed(ApiResponse apiResponse) {
					if (callback != null) {
						// 处理响应(解密)
						try {
							apiResponse = handleResponse(apiResponse, apiRequest.getAuthType());
						} catch (Exception e) {
							callback.onException(e);
							return;
						}
						callback.onFailed(apiResponse);
					}
				}

				@Override
				public void onException(Exception e) {
					if (callback != null) {
						callback.onException(e);
					}
				}
			}, tag);
		} catch (Exception e) {
			if (callback != null) {
				callback.onException(e);
			}
		}
	}

	/**
	 * Changes the passed request in place through setHost and setPort. The later steps reassign
	 * the local variable with whatever RequestUtil returns.
	 */
	private ApiRequest handleRequest(ApiRequest apiRequest) {
		/** 1 处理公共部分 */
		apiRequest.setHost(host);
		if ("HTTP".equals(apiRequest.getScheme())) {
			apiRequest.setPort(httpPort);
		} else if ("HTTPS".equals(apiRequest.getScheme())) {
			apiRequest.setPort(httpsPort);
		}

		/** 2 根据鉴权类型决定是否进行加密 */
		if (apiRequest.getAuthType() == SdkConstant.AUTH_TYPE_ENCRYPT) {
			apiRequest = RequestUtil.cryptRequest(apiRequest, publicKey);
		}

		/** 3 构建sdk请求 */
		apiRequest = RequestUtil.buildSdkRequest(apiRequest, appId, appSecret, stage);
		return apiRequest;
	}

	/**
	 * Exceptions from decryption propagate to the wrapper callbacks, which report them through
	 * onException.
	 */
	private ApiResponse handleResponse(ApiResponse apiResponse, int authType) throws Exception {

		if (authType == SdkConstant.AUTH_TYPE_ENCRYPT) {
			// Decrypts only when the random-key header and the body are both non-empty; otherwise
			// the response is returned unchanged. The header value is decoded with the RSA public
			// key, and the result is used as the AES key for the body.
			String head = apiResponse.getHeaders().get(SdkConstant.AUTH_RANDOMKEY);
			if (Util.isNotEmptyString(head) && Util.isNotEmptyArray(apiResponse.getBody())) {
				apiResponse.setBody(CryptoUtils.aesDecode(CryptoUtils.rsaPubDecode(publicKey, head), apiResponse.getBody()));
			}
		}

		return apiResponse;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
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

	public ApiClient getApiClient() {
		return apiClient;
	}

	public void setApiClient(ApiClient apiClient) {
		this.apiClient = apiClient;
	}

	public int getHttpsPort() {
		return httpsPort;
	}

	public void setHttpsPort(int httpsPort) {
		this.httpsPort = httpsPort;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}
}
