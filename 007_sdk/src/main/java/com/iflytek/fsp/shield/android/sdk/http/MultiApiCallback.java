package com.iflytek.fsp.shield.android.sdk.http;

import java.util.List;

public interface MultiApiCallback {

	/**
	 * 多请求结果, List<ApiResponse> / List<Exception> / List<(ApiReponse或Exception)>
	 * 
	 * @param apiResponses
	 */
	void onResponses(List apiResponses);
}
