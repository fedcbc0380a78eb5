/*
 * Immutable file part for a multipart request, holding the name sent as filename, a content type,
 * and the File whose bytes form the part.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import java.io.File;

/**
 * multipart请求中的文件, 以文件名作为filename发送
 */
public class MultipartFile {
	private final String fileName;
	private final String contentType;
	private final File file;

	public MultipartFile(String fileName, String contentType, File file) {
		this.fileName = fileName;
		this.contentType = contentType;
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public File getFile() {
		return file;
	}
}
