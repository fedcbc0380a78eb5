package com.iflytek.fsp.shield.android.sdk.http;

/**
 * onDownloadProgress*
 * 
 * onHttpDone
 * 
 * onSuccess || onFailed || onException
 */
public interface ICallback {
	/**
	 * 下载进度, 只要是未采用chunk编码, 任何http方式都会调用
	 * 
	 * @param apiProgress
	 */
	void onDownloadProgress(ApiProgress apiProgress);

	/**
	 * http方法执行完毕
	 */
	void onHttpDone();

	/**
	 * http成功
	 * 
	 * @param apiResponse
	 */
	void onSuccess(ApiResponse apiResponse);

	/**
	 * http失败
	 * 
	 * @param apiResponse
	 */
	void onFailed(ApiResponse apiResponse);

	/**
	 * 异常
	 * 
	 * @param e
	 */
	void onException(Exception e);

}
