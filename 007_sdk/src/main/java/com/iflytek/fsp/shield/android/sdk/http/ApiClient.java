/*
 * Sends an ApiRequest asynchronously through OkHttp and reports the result to an ICallback on the
 * Android main thread. api converts the request with RequestUtil and enqueues it. On a response it
 * reads the whole body into memory and reports download progress while bytes arrive, if the length
 * is known. Every callback is posted through mDelivery, so callbacks run on the main looper in
 * posting order: progress, then onHttpDone, then one of onSuccess, onFailed or onException.
 * cancelRequestForTag cancels calls on the current client whose OkHttp request tag equals the
 * given object.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.fsp.shield.android.sdk.base.ApiClientCreator;
import com.iflytek.fsp.shield.android.sdk.util.RequestUtil;
import com.iflytek.fsp.shield.android.sdk.util.ResponseUtil;
import com.iflytek.fsp.shield.android.sdk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {
	private static final String TAG = ApiClient.class.getName();

	/** The default connect timeout (in milliseconds). */
	private static final long DEFAULT_CONN_TIMEOUT_MILLIS = 60 * 1000;

	/** The default read timeout (in milliseconds). */
	private static final long DEFAULT_READ_TIMEOUT_MILLS = 60 * 1000;

	/** The default write timeout (in milliseconds). */
	private static final long DEFAULT_WRITE_TIMEOUT_MILLS = 60 * 1000;

	/**
	 * Starts as the shared client from ApiClientCreator. After setOkHttpClient, later api and
	 * cancelRequestForTag calls use the new client.
	 */
	private OkHttpClient okHttpClient = null;

	/**
	 * 用于切换线程
	 */
	private Handler mDelivery;

	/**
	 * 创建一个客户端,如果需要修改访问参数, 可在okHttpClient更改(如果对okHttp不熟,不建议)
	 */
	public ApiClient() {
		// The Handler is bound to the main looper, so runnables posted from OkHttp worker threads
		// run on the UI thread.
		this.mDelivery = new Handler(Looper.getMainLooper());
		this.okHttpClient = ApiClientCreator.getOKHttpClient();
	}

	/**
	 * 发起异步请求
	 * 
	 * @param apiRequest
	 *            请求参数,应该设置参数,消息体等信息
	 * @param callback
	 *            http返回结果回调
	 * @param tag
	 *            每次请求都可能有一个标记 tag, 它可以被用来取消请求(取消tag相关请求)
	 */
	public void api(final ApiRequest apiRequest, final ICallback callback, final Object tag) {
		// Any exception here is thrown before enqueue and goes straight back to the caller of api;
		// no callback is posted.
		final Request okRequest = RequestUtil.parseToOkRequest(apiRequest, tag);
		okHttpClient.newCall(okRequest).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// onHttpDone is posted before the exception so the documented callback order holds
				// on the failure path too.
				httpDone(apiRequest, callback);
				if (e != null) {
					ApiClient.this.exception(apiRequest, callback, e);
				} else {
					if (!call.isCanceled()) {
						ApiClient.this.log("can not cancel request!");
					}
				}
			}

			@Override
			public void onResponse(Call call, Response okResponse) throws IOException {
				byte[] buf = new byte[1024];
				int len = 0;
				long current = 0;
				boolean chunked = false;
				// Progress is turned off only when the value is exactly "chunked". In that case
				// total stays 0 and no progress events are posted.
				String transferEncodingStr = okResponse.header("Transfer-Encoding");
				if (Util.isNotEmptyString(transferEncodingStr) && transferEncodingStr.equals("chunked")) {
					chunked = true;
				}

				long total = 0;
				if (!chunked) {
					// contentLength is -1 when the server sends no length. The capacity check and
					// the final progress check both handle that case.
					total = okResponse.body().contentLength();
				}

				InputStream inputStream = null;
				ByteArrayOutputStream byteArrayOutputStream = null;
				boolean done = false;
				try {
					if (okResponse.isSuccessful()) { // 只有code在[200..300)才算成功
						inputStream = okResponse.body().byteStream();
						// 长度未知时(contentLength为-1)使用默认容量
						byteArrayOutputStream = new ByteArrayOutputStream(total > 0 ? (int) total : 32);

						while ((len = inputStream.read(buf)) != -1) {
							byteArrayOutputStream.write(buf, 0, len);
							if (!chunked) {
								current += len;
								// Example: a 2500-byte body read in full 1024-byte chunks posts
								// (1024,2500), (2048,2500) and (2500,2500).
								downloadProgress(current, total, callback);
							}
						}

						byteArrayOutputStream.flush();

						// If fewer bytes arrived than the announced length, a final (total,total)
						// event still tells listeners the download finished. With an unknown
						// length of -1, current is never less than total, so this does not fire.
						if (!chunked && current < total) {
							log("excepted: " + total + " but only received: " + current);
							downloadProgress(total, total, callback);
						}

						httpDone(apiRequest, callback);
						// done records that onHttpDone was already posted, so the catch block does
						// not post it a second time.
						done = true;

						// client层需要根据body类型构建一下response
						ApiResponse apiResponse = ResponseUtil.parseToApiResponse(okResponse, byteArrayOutputStream.toByteArray());
						// The body bytes were read in full before this point, so the ApiResponse
						// is built from the buffered copy, not from the stream, which the finally
						// block closes.
						success(apiRequest, callback, apiResponse);

					} else {
						httpDone(apiRequest, callback); // 已经失败了
						done = true;

						// 重新构建
						ApiResponse apiResponse = ResponseUtil.parseToApiResponse(okResponse);
						// The failure response is built without the buffered bytes, because the
						// error body is never read here.
						failed(apiRequest, callback, apiResponse);
					}

				} catch (Exception exception) {
					// 读写流或构建响应时发生异常; onHttpDone still comes first, once
					if (!done) {
						httpDone(apiRequest, callback);
					}
					exception(apiRequest, callback, exception);
				} finally {
					// 肯定会关闭流
					okResponse.body().close();
					Util.closeQuietly(inputStream);
					Util.closeQuietly(byteArrayOutputStream);
				}
			}
		});
	}

	/**
	 * 取消请求队列中、运行中请求
	 * 
	 * @param tag
	 */
	public void cancelRequestForTag(Object tag) {
		// tag must not be null, because equals is called on it. Queued and running calls are
		// separate dispatcher lists, so both are searched. Calls enqueued on a client that
		// setOkHttpClient has since replaced are not found.
		for (Call call : okHttpClient.dispatcher().queuedCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
				log("cancel queued call tag =" + tag);
			}
		}
		for (Call call : okHttpClient.dispatcher().runningCalls()) {
			if (tag.equals(call.request().tag())) {
				call.cancel();
				log("cancel running call tag =" + tag);
			}
		}
	}

	// 回调时需要回到主线程
	/**
	 * 下载进度
	 * 
	 * @param current
	 * @param total
	 * @param callback
	 */
	private void downloadProgress(long current, long total, final ICallback callback) {
		// The progress object is built on the network thread, so each posted event keeps its own
		// current and total values.
		final ApiProgress apiProgress = new ApiProgress(current, total);
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// With a null callback the runnable is still posted but does nothing.
				if (callback != null) {
					log("do downloadProgress");
					callback.onDownloadProgress(apiProgress);
				}
			}
		});
	}

	/**
	 * 网络请求完成
	 * 
	 * @param callback
	 */
	private void httpDone(ApiRequest baseRequest, final ICallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					log("do onHttpDone");
					callback.onHttpDone();
				}
			}
		});
	}

	private void success(final ApiRequest baseRequest, final ICallback callback, final ApiResponse apiResponse) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					log("do onSuccess");
					callback.onSuccess(apiResponse);
				}
			}
		});
	}

	private void failed(ApiRequest baseRequest, final ICallback callback, final ApiResponse apiResponse) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					log("do onFailed");
					callback.onFailed(apiResponse);
				}
			}
		});
	}

	private void exception(ApiRequest baseRequest, final ICallback callback, final Exception e) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					log("do onException");
					callback.onException(e);
				}
			}
		});
	}

	private void log(String msg) {
		Log.d(TAG, msg);
	}

	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

	/**
	 * Calls already enqueued keep running on the old client's dispatcher.
	 */
	public void setOkHttpClient(OkHttpClient okHttpClient) {
		this.okHttpClient = okHttpClient;
	}

}
