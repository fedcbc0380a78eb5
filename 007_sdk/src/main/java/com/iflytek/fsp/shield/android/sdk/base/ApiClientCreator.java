/*
 * Hands out one OkHttpClient shared by all callers, built on first use inside a nested holder
 * class with 60-second connect, read and write timeouts.
 */
package com.iflytek.fsp.shield.android.sdk.base;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * api客户端生成器，生成OKHttp客户端
 * 
 */
public class ApiClientCreator {

	/**
	 * 获取共享的OkHttp客户端
	 * 
	 * @return
	 */
	public static OkHttpClient getOKHttpClient() {
		// Reading the holder's field starts its class initialization, which the JVM runs only
		// once, so the client is built on the first call and reused after that.
		return OkHttpHolder.OK_HTTP_CLIENT;
	}

	/**
	 * 包装类
	 */
	private static final class OkHttpHolder {
		private static final OkHttpClient.Builder BUILDER = new OkHttpClient.Builder();
		private static final long DEFAULT_CONN_TIMEOUT_MILLIS = 60 * 1000;
		private static final long DEFAULT_READ_TIMEOUT_MILLS = 60 * 1000;
		private static final long DEFAULT_WRITE_TIMEOUT_MILLS = 60 * 1000;
		private static final OkHttpClient OK_HTTP_CLIENT = BUILDER.connectTimeout(DEFAULT_CONN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
				.readTimeout(DEFAULT_READ_TIMEOUT_MILLS, TimeUnit.MILLISECONDS)
				.writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLS, TimeUnit.MILLISECONDS).build();
	}

}
