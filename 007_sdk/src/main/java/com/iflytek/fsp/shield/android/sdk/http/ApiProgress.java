/*
 * Immutable count of bytes received and total bytes; the argument type of
 * ApiCallback.onDownloadProgress.
 */
package com.iflytek.fsp.shield.android.sdk.http;

/**
 * 下载进度: 已接收字节数 / 总字节数
 */
public class ApiProgress {
	private final long current;
	private final long total;

	public ApiProgress(long current, long total) {
		this.current = current;
		this.total = total;
	}

	public long getCurrent() {
		return current;
	}

	public long getTotal() {
		return total;
	}
}
