package com.iflytek.fsp.shield.android.sdk.http;

/**
 * onDownloadProgress*
 * 
 * onHttpDone
 * 
 * onSuccess || onFailed || onException
 *
 * @param <T>
 */
public interface ApiCallback<T> {
	/**
	 * 下载进度
	 * 
	 * @param progress
	 */
	void onDownloadProgress(ApiProgress progress);

	/**
	 * http网络回调
	 */
	void onHttpDone();

	/**
	 * 成功
	 * 
	 * @param apiResponse
	 * @param t
	 */
	void onSuccess(ApiResponse apiResponse, T t);

	/**
	 * 失败
	 * 
	 * @param apiResponse
	 */
	void onFailed(ApiResponse apiResponse);

	/**
	 * 异常
	 * 
	 * @param exception
	 */
	void onException(Exception exception);
}
